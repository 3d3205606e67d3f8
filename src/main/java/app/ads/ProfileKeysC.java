package app.ads;

/**
 * AdColony keys for AppType.TFA.
 */
public class ProfileKeysC extends ProfileKeys {
    public ProfileKeysC() {
        super("TFA");
    }
}
