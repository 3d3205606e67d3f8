/*
 * Keeps, for each ad type, the last non-null GetAd JSON response together with the time it was
 * saved, in one shared instance. getResponse hands a response back only while it is younger than
 * five minutes. Older entries stay in the map, are logged as invalid and yield null. A null
 * response is logged and ignored, leaving any earlier one in place.
 */
package app.ads;

import android.util.Pair;

import com.galvidex.adlib.ui.AdView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class GetAdResponseCache {
	private static GetAdResponseCache instance;

	// 5min
	private final static long responseRecencyCriterion = 300000;

    private Map<AdView.AdType, Pair<Long, JSONArray>> responsesByKey;

    private GetAdResponseCache() {
        responsesByKey = new ConcurrentHashMap<>();
    }

	public synchronized static GetAdResponseCache getInstance() {
		if (instance == null) {
			instance = new GetAdResponseCache();
		}
		return instance;
	}

	public void saveResponse(AdView.AdType aAdType, JSONArray aResultJson) {
		if (aResultJson != null) {
			responsesByKey.put(aAdType, new Pair<Long, JSONArray>(System.currentTimeMillis(), aResultJson));
			AppLogger.getInstance().logInfo(aAdType, "Saved GetAd response for " + aAdType.getValue() + ".");
		}
		else {
			AppLogger.getInstance().logInfo(aAdType, "GetAd response for " + aAdType.getValue() + " is empty. Response is not saved.");
		}
	}

	public JSONArray getResponse(AdView.AdType aAdType) {
		JSONArray result = null;

		Pair<Long, JSONArray> pair = responsesByKey.get(aAdType);
		if (pair != null) {
			long age = System.currentTimeMillis() - pair.first.longValue();
			// Age must be strictly positive, so a read in the same millisecond as the save, or
			// after the clock moved backwards, counts as invalid.
			if (pair.second != null && age > 0 && age < responseRecencyCriterion) {
				result = pair.second;
				// Remaining validity in whole seconds: an age of 120000 ms gives (300000 - 120000)
				// / 1000 = 180.
				String validity = String.valueOf(((responseRecencyCriterion - age)/1000));
				AppLogger.getInstance().logDebug(aAdType, "Found valid GetAd response for " + aAdType.getValue() + ". Validity = " + validity + ". Content = " + pair.second.toString());
			} else {
				AppLogger.getInstance().logInfo(aAdType, "Found invalid GetAd response for " + aAdType.getValue() + ".");
			}
		} else {
			AppLogger.getInstance().logInfo(aAdType, "GetAd response for " + aAdType.getValue() + " not found.");
		}

		return result;
	}

	/**
	 * Drops the saved responses for every ad type.
	 */
	public void clear() {
		AppLogger.getInstance().logInfo(AppLogger.LogArea.BASIC, "Clearing all GetAd responses");
		responsesByKey.clear();
	}
}
