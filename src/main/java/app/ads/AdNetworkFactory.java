/*
 * Maps each app type to the network provider it uses. Several app types share one provider class,
 * so a new app type has to be added to the group whose networks it should get.
 */
package app.ads;

public class AdNetworkFactory {
	public static NetworkProvider createNetworkSet(AppType type) {
		switch (type) {
			case CORE:
			case GIF_CHAT:
			case JUKEVOX_MESSENGER:
			case FREE_STYLE_MESSENGER:
			case CHATAGRAM:
			case VIDEO_CHAT:
				return new CoreNetworks();
			case TFA:
			case TFVA:
			case PPA:
			case SIDELINE:
				return new DefaultNetworks();
			case CHAT_ME_UP:
				return new ChatMeUpNetworks();
			case SYMMETRY:
				return new SymmetryNetworks();
			// Any app type not listed goes to the argument check and gets null back if that check
			// does not stop execution.
			default: {
				boolean debug = BuildFlags.DEBUG;
				Assertions.checkArgument(false, "Unknown type: "+type);
				return null;
			}
		}
	}
}
