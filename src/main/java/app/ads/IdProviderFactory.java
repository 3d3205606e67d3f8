/*
 * Builds an IdProvider whose id is formed on each call from a fixed prefix, the AppType's string
 * form and a fixed suffix.
 */
package app.ads;

public class IdProviderFactory {

    public static IdProvider createIdProvider(final AppType type) {
        return new IdProvider() {
            @Override
            public String getId() {
                return "YOUR_FLURRY_" + type + "_API_KEY";
            }
        };
    }
}
