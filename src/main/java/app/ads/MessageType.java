package app.ads;

/**
 * Messages between the compose fragment and the attached picture fragment.
 */
public enum MessageType {
    /** The extra is the picture's file path. */
    ATTACH_PICTURE,
    REMOVE_PICTURE,
    /** The answer sent back once the picture is gone. */
    PICTURE_REMOVED
}
