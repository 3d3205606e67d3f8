package app.ads;

/**
 * AdColony keys for AppType.PPA.
 */
public class ProfileKeysA extends ProfileKeys {
    public ProfileKeysA() {
        super("PPA");
    }
}
