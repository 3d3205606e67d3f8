package app.ads;

/**
 * The queue a Request2 reports its closing, hiding and cancelling to (RequestService).
 */
public interface WindowListener {
    void onClose(Request2 request);

    void onHide(Request2 request);

    void cancel(Request2 request);
}
