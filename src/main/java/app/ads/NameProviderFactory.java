/*
 * Names are built from the AppType's string form: a type printing as X gives
 * "YOUR_INNERACTIVE_X_APP_ID" and "YOUR_INNERACTIVE_X_TEST_APP_ID".
 */
package app.ads;

public class NameProviderFactory {

    public static NameProvider createNameProvider(final AppType type) {
        return new NameProvider() {
            @Override
            public String getName() {
                return "YOUR_INNERACTIVE_" + type + "_APP_ID";
            }

            @Override
            public String getTestName() {
                return "YOUR_INNERACTIVE_" + type + "_TEST_APP_ID";
            }
        };
    }
}
