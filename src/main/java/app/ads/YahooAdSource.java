/*
 * Adds nothing to AdSource; the request is passed on unchanged.
 */
package app.ads;

/**
 * The Flurry source.
 */
public class YahooAdSource extends AdSource {
    public YahooAdSource(AdRequest2 request) {
        super(request);
    }
}
