/*
 * Builds a set of network names for a waterfall type. It starts from the network list in the
 * connect params, then removes networks that the app's provider lists for that waterfall's ad
 * type. Finally it adds names based on the device country. The two country lists are filled in the
 * constructor and, despite their field names, hold country codes. A device country outside the
 * one-entry list adds "att", and a country outside the seven-entry list adds "jumptap".
 */
package app.ads;

import app.ads.AppLogger.LogArea;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Used to determine what ad networks are supported.
 */
public class AdNetworkFilter {
	/**
	 * Seven country codes; a device in any other country gets "jumptap" added to the result.
	 */
	private List<String> supportedNetworks;
	/**
	 * Holds only the US code, so every non-US country gets "att" added.
	 */
	private List<String> allowedNetworks;
	/**
	 * The two VAST network types, which are the only names the VAST cache waterfalls may remove.
	 */
	private List<String> vastNetworks;
	public AdNetworkFilter() {
		supportedNetworks = new ArrayList<>();
		supportedNetworks.add(CountryCodes2.countryUs);
		supportedNetworks.add(CountryCodes2.countryCa);
		supportedNetworks.add(CountryCodes2.countryIt);
		supportedNetworks.add(CountryCodes2.countryAu);
		supportedNetworks.add(CountryCodes2.countryGb);
		supportedNetworks.add(CountryCodes2.countryDe);
		supportedNetworks.add(CountryCodes2.countryNl);
		allowedNetworks = new ArrayList<>();
		allowedNetworks.add(CountryCodes2.countryUs);
		vastNetworks = new ArrayList<>();
		vastNetworks.add(AdNetworkType.VASTAiMatch.getType());
		vastNetworks.add(AdNetworkType.VASTNexage.getType());
	}
	public Set<String> getFilteredNetworks(WaterfallType type) {
		AdConfig2 cfg = AdPreferences.getInstance().getConnectParams();
		NetworkProvider networks = AdManager.getInstance().getDeviceInfo();
		Set<String> discoveredNetworks = new HashSet<>();
		if (cfg != null) {
			discoveredNetworks.addAll(cfg.getSupportedNetworks());
		}
		Set<String> interceptNetworks = networks.getNetworks(type.getAdType());
		// VAST cache waterfalls remove a VAST type only when the provider lists it; every other
		// waterfall removes all provider networks. Example: if the provider lists vastaimatch but
		// not vastnexage, only vastaimatch leaves the set.
		switch (type) {
			case LREC_VAST_CACHE:
			case FULL_SCREEN_VAST_CACHE:
				for (String n : vastNetworks) {
					if (interceptNetworks.contains(n)) {
						discoveredNetworks.remove(n);
					}
				}
				break;
			default:
				discoveredNetworks.removeAll(interceptNetworks);
				break;
		}
		String deviceId = AdManager.getInstance().getCountryIso2();
		// With no known country, no name is added. Example: a Canadian device is in the
		// seven-entry list but not the one-entry list, so only "att" is added.
		if (deviceId != null) {
			AppLogger.getInstance().logDebug(LogArea.BASIC, "Filtering supported ads for " + deviceId);
			if (!allowedNetworks.contains(deviceId)) {
				discoveredNetworks.add("att");
			}
			if (!supportedNetworks.contains(deviceId)) {
				discoveredNetworks.add("jumptap");
			}
		}
		return discoveredNetworks;
	}
}
