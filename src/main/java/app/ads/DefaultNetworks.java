/*
 * Network provider with separate lists for banner, rect, full-screen, native and video reward ad
 * types; any other ad type gets an empty set. Each call builds a fresh set. The full-screen list
 * depends on app state read on every call.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

import java.util.HashSet;
import java.util.Set;

public class DefaultNetworks implements NetworkProvider {
	/**
	 * Twenty banner names. Matching is case-sensitive, so entries such as "Rubicon" must be
	 * spelled exactly as in the configured lists.
	 */
	public Set<String> buildBannerNetworks() {
		Set<String> types  = new HashSet<>();
		types.add("inline");
		types.add("pinger");
		types.add("millennial");
		types.add("millennialPerformance");
		types.add("jumptap");
		types.add("nexage");
		types.add("nexageperformance");
		types.add("smaato");
		types.add("smaatopremium");
		types.add("att");
		types.add("aiMatch");
		types.add("verve");
		types.add("inneractive");
		types.add("inmobi");
		types.add("mopub");
		types.add("amazon");
		types.add("googleAdExchange");
		types.add("Rubicon");
		types.add("openx");
		types.add("flurry");
		return types;
	}
	public Set<String> buildRectNetworks() {
		Set<String> types  = new HashSet<>();
		types.add("millennial");
		types.add("aiMatch");
		types.add("vastaimatch");
		types.add("nexage");
		types.add("vastnexage");
		types.add("jumptap");
		types.add("amazon");
		types.add("googleAdExchange");
		types.add("Rubicon");
		types.add("openx");
		types.add("smaato");
		types.add("adcolony");
		types.add("inneractive");
		types.add("flurry");
		return types;
	}
	public Set<String> buildFullScreenNetworks() {
		Set<String> types  = new HashSet<>();
		types.add("millennial");
		types.add("millennialPerformance");
		types.add("aiMatch");
		types.add("vastaimatch");
		// adcolony is added only when AdManager reports it supported. tapjoy is added for every
		// app type except Symmetry. Both checks run on each call, so the result can change while
		// the app runs.
		if (AdManager.getInstance().isAdColonySupported()) {
			types.add("adcolony");
		}
		if (AdManager.getInstance().getAppConfig().getAppType() != AppType.SYMMETRY) {
			// TapJoy is left out for Symmetry
			types.add("tapjoy");
		}
		types.add("googleAdExchange");
		types.add("Rubicon");
		types.add("openx");
		types.add("vastnexage");
		types.add("flurry");
		return types;
	}
	/**
	 * Native and video reward lists use AdNetworkType values rather than literal names.
	 */
	public Set<String> buildNativeNetworks() {
		Set<String> types  = new HashSet<>();
		types.add(AdNetworkType.AiMatch.getType());
		types.add(AdNetworkType.AppLift.getType());
		types.add(AdNetworkType.Mopub.getType());
		types.add(AdNetworkType.Pinger.getType());
		types.add(AdNetworkType.TripleLift.getType());
		types.add(AdNetworkType.InMobiAction.getType());
		types.add(AdNetworkType.InMobiStory.getType());
		types.add(AdNetworkType.Flurry.getType());
		return types;
	}
	public Set<String> buildVideoRewardNetworks() {
		Set<String> types = new HashSet<>();
		types.add(AdNetworkType.AdColony.getType());
		types.add(AdNetworkType.TapJoy.getType());
		return types;
	}
	@Override
	public Set<String> getNetworks(AdView.AdType feature) {
		// Ad types without a case fall through to an empty set, not null.
		switch (feature) {
			case BANNER:
				return buildBannerNetworks();
			case RECT:
				return buildRectNetworks();
			case FULL_SCREEN:
				return buildFullScreenNetworks();
			case NATIVE_AD:
				return buildNativeNetworks();
			case VIDEO_REWARD:
				return buildVideoRewardNetworks();
		}
		return new HashSet<>();
	}
}
