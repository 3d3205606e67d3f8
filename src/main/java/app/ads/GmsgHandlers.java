/*
 * Holds one shared GmsgHandler per command kind, each created once when the class is initialized
 * and then reused by every caller that reads these constants.
 */
package app.ads;

/**
 * {@link GmsgHandler} instances.
 */
@Keep
public final class GmsgHandlers {
  public static final GmsgHandler defaultHandler = new DefaultGmsgHandler();

  public static final GmsgHandler passbackHandler = new PassbackGmsgHandler();

  public static final GmsgHandler refreshHandler = new RefreshGmsgHandler();

  /**
   * The click handler reads the "u" parameter, may append a parameter to that URL, and sends the
   * result as a tracking request.
   */
  public static final GmsgHandler clickHandler = new ClickGmsgHandler();

  public static final GmsgHandler purchaseHandler = new PurchaseGmsgHandler();

  public static final GmsgHandler pingHandler = new PingGmsgHandler();

  public static final GmsgHandler httpTrackHandler = new HttpTrackGmsgHandler();

  public static final GmsgHandler logHandler = new LogGmsgHandler();

  public static final GmsgHandler videoHandler = new VideoGmsgHandler();

  public static final GmsgHandler impressionHandler = new ImpressionGmsgHandler();
}
