package app.ads;

/**
 * AdColony keys for AppType.SIDELINE.
 */
public class ProfileKeysB extends ProfileKeys {
    public ProfileKeysB() {
        super("SIDELINE");
    }
}
