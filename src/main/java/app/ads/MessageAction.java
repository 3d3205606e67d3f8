package app.ads;

/**
 * Actions passed between the compose fragment and the attach options panel.
 */
public enum MessageAction {
    /** Shows or hides the options panel; the extra is the Boolean group-chat flag. */
    TOOGLE_OPTIONS,
    /** The panel's new visibility, a Boolean. */
    VISIBILITY,
    /** A picture to attach; the extra is its file path, or null when it is not a valid picture. */
    ATTACH_PICTURE,
    SHOW_EMOJI
}
