/*
 * Returns the ProfileKeys mapping for four app types.
 */
package app.ads;

/**
 * Provide different mappings for different app configs.
 */
public class ProviderFactory {
	public static ProfileKeys createProvider(AppType appType) {
		ProfileKeys provider = null;
		switch (appType) {
			case TFA:
				provider = new ProfileKeysC();
				break;
			case PPA:
				provider = new ProfileKeysA();
				break;
			case TFVA:
				provider = new ProfileKeysD();
				break;
			case SIDELINE:
				provider = new ProfileKeysB();
				break;
			default:
				// Every other app type leaves the provider null, which is returned unless the
				// check throws.
				Assertions.checkArgument(BuildFlags.DEBUG, "Unknown type = "+appType);
				break;
		}
		return provider;
	}
}
