package app.ads;

/**
 * The failure of a download or request, as its listeners and retry policies receive it.
 */
public class PlaybackEvent extends Exception {

    public PlaybackEvent(Throwable cause) {
        super(cause);
    }
}
