/*
 * Deep-link actions, each tied to the lowercase string used to recognise it and to a flag saying
 * whether the user must be logged in. fromString maps such a string back to its constant.
 */
package app.ads;

public enum DeepLinkAction {
    TELL_FRIENDS_NUMBER("tellfriendsnumber"),
    MASS_INVITE("massinvite"),
    GET_PHONE_NUMBER("getphonenumber"),
    BUY_MINUTES("buyminutes"),
    BUY_POINTS("buypoints"),
    OPEN_SETTINGS("settings"),
    /**
     * This is the only constant built with the two-argument constructor and false, so it needs no
     * login; every other constant defaults to true.
     */
    OPEN_REGISTRATION("registration", false),
    WATCH_VIDEO("watchvideo"),
    PARTNER_OFFERS("partneroffers"),
    NEW_MESSAGE("newmessage");

    private String action;

    private boolean hasToBeLoggedIn;

    DeepLinkAction(String action) {
        this(action, true);
    }

    DeepLinkAction(String action, boolean hasToBeLoggedIn) {
        this.action = action;
        this.hasToBeLoggedIn = hasToBeLoggedIn;
    }

    public String getAction() {
        return action;
    }

    public boolean getHasToLoggedIn() {
        return hasToBeLoggedIn;
    }

    @Override
    public String toString() {
        return action;
    }

    /**
     * Linear search with exact, case-sensitive equality. Unknown input, a different case or null
     * all return null.
     */
    public static DeepLinkAction fromString(String name) {
        for (DeepLinkAction action : DeepLinkAction.values()) {
            if (action.getAction().equals(name)) {
                return action;
            }
        }
        return null;
    }
}
