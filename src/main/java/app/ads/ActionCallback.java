package app.ads;

/**
 * Receives the attach options panel's answers (see MessageAction).
 */
public interface ActionCallback {
    void onAction(MessageAction action, Object extra);
}
