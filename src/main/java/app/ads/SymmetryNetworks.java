/*
 * Network provider with twelve banner names, four rect names and three full-screen names; other ad
 * types get an empty set. Unlike the DefaultNetworks full-screen list, which leaves out tapjoy for
 * the Symmetry app type, this full-screen list always includes it. It has no native or video
 * reward lists.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

import java.util.HashSet;
import java.util.Set;

public class SymmetryNetworks implements NetworkProvider {
	public Set<String> buildNetworks() {
		Set<String> types  = new HashSet<>();
		types.add("inline");
		types.add("pinger");
		types.add("millennial");
		types.add("jumptap");
		types.add("nexage");
		types.add("smaato");
		types.add("millennialPerformance");
		types.add("att");
		types.add("aiMatch");
		types.add("verve");
		types.add("inneractive");
		types.add("inmobi");
		return types;
	}
	public Set<String> buildRectNetworks() {
		Set<String> types  = new HashSet<>();
		types.add("millennial");
		types.add("aiMatch");
		types.add("nexage");
		types.add("jumptap");
		return types;
	}
	public Set<String> buildFullScreenNetworks() {
		Set<String> types  = new HashSet<>();
		types.add("millennial");
		types.add("tapjoy");
		types.add("aiMatch");
		return types;
	}
	@Override
	public Set<String> getNetworks(AdView.AdType feature) {
		// Each call builds a new set, so callers may modify the result.
		switch (feature) {
			case BANNER:
				return buildNetworks();
			case RECT:
				return buildRectNetworks();
			case FULL_SCREEN:
				return buildFullScreenNetworks();
		}
		return new HashSet<>();
	}
}
