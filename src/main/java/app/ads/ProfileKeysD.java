package app.ads;

/**
 * AdColony keys for AppType.TFVA.
 */
public class ProfileKeysD extends ProfileKeys {
    public ProfileKeysD() {
        super("TFVA");
    }
}
