/*
 * Network provider that lists six banner networks and returns an empty set for every other ad
 * type. Each call builds a new set, so callers may modify it.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

import java.util.HashSet;
import java.util.Set;

public class CoreNetworks implements NetworkProvider {
	public Set<String> buildNetworks() {
		Set<String> types  = new HashSet<>();
		types.add("jumptap");
		types.add("nexage");
		types.add("smaato");
		types.add("inneractive");
		types.add("aiMatch");
		types.add("pinger");
		return types;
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
