package app.ads;

import android.os.Message;

/**
 * Receives the result of an ad-stack request (Request2) from RequestService or the request itself.
 */
public interface MessageHandler {
    void handleMessage2(Request2 request, Message message);
}
