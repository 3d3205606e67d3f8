/*
 * Chooses the ad id resolver for an app type: TFA, TFVA, PPA and SIDELINE share PhoneAdIdMap,
 * SYMMETRY gets AdPlacementConfig, and the seven chat types listed share GifChatAdIdMap.
 */
package app.ads;

public class AdIdLookupFactory {

    public static ValueResolver create(AppType type) {

        switch (type) {
            case TFA:
            case TFVA:
            case PPA:
            case SIDELINE:
                return new PhoneAdIdMap();

            case SYMMETRY:
                return new AdPlacementConfig();

            case CORE:
            case GIF_CHAT:
            case JUKEVOX_MESSENGER:
            case FREE_STYLE_MESSENGER:
            case CHATAGRAM:
            case VIDEO_CHAT:
            case CHAT_ME_UP:
                return new GifChatAdIdMap();

        }

        // Reached for any type without a case; null is returned if the check returns.
        Preconditions.checkArgument(false, "Unknown type: " + type);
        return null;
    }
}
