/*
 * Chooses the Tapjoy keys and placement names for an app type, with one config class per case.
 */
package app.ads;

public class TapjoyConfigFactory {

    public static AltProfileKeys createConfig(AppType type) {
        switch (type) {
            case TFA:
                return new TapjoyTfaConfig();
            case TFVA:
                return new TapjoyTfvaConfig();
            case PPA:
                return new FullscreenProfileKeys();
            case SIDELINE:
                return new TapjoySidelineConfig();
            case SYMMETRY:
                return new TapjoySymmetryConfig();

        }
        // Reached for any type without a case, such as CORE; null is returned if the check
        // returns.
        Preconditions.checkArgument(false, "We have tapjoy config only for non_sym and sym and tfva; type: " + type);

        return null;
    }
}
