/*
 * Network provider that lists five banner networks and returns an empty set for every other ad
 * type. Each call builds a new set, so callers may modify it.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

import java.util.HashSet;
import java.util.Set;

public class ChatMeUpNetworks implements NetworkProvider {
	public Set<String> buildNetworks() {
		Set<String> networks = new HashSet<>();
		networks.add("jumptap");
		networks.add("nexage");
		networks.add("smaato");
		networks.add("aiMatch");
		networks.add("pinger");
		return networks;
	}
	@Override
	public Set<String> getNetworks(AdView.AdType feature) {
		switch (feature) {
			case BANNER:
				return buildNetworks();
		}
		return new HashSet<>();
	}
}
