package app.ads;

/**
 * The app the ad library runs in. The phone apps (TFA, TFVA, PPA, SIDELINE) and SYMMETRY are the
 * flagship types; the others are the messaging apps.
 */
public enum AppType {
    TFA, TFVA, PPA, SIDELINE, SYMMETRY,
    CORE, GIF_CHAT, JUKEVOX_MESSENGER, FREE_STYLE_MESSENGER, CHATAGRAM, VIDEO_CHAT, CHAT_ME_UP
}
