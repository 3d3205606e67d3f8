/*
 * Returns a new anonymous ProviderSpec that overrides nothing, the same for every AppType.
 */
package app.ads;

public class DefaultProviderFactory {

    public static ProviderSpec createDefault(AppType type) {
        return new ProviderSpec() {
        };
    }
}
