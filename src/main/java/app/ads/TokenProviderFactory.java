/*
 * Builds a TokenProvider whose tokens are composed from the string forms of the given app type and
 * event type; nothing is stored, so each call builds a new string.
 */
package app.ads;

public class TokenProviderFactory {

    public static TokenProvider createTokenProvider(final AppType type) {
        return new TokenProvider() {
            @Override
            public String getAppToken() {
                return "YOUR_ADJUST_" + type + "_APP_TOKEN";
            }

            @Override
            public String getEventToken(AdjustTracker.EventType eventType) {
                return "YOUR_ADJUST_" + type + "_" + eventType + "_TOKEN";
            }
        };
    }
}
