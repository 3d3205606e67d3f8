/*
 * Maps integer codes to readable names for logs: result codes, where 0 is success and negatives
 * are errors, and request or event codes such as 2079 to 2081 for the limit tasks and the MRAID
 * action codes. init must run first, since both maps stay null until then and a lookup would throw
 * NullPointerException. Unknown codes come back as Unknown (n) rather than null.
 */
package app.ads;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class MessageLabels {

	private static Map<Integer, String> errorNames;

	private static Map<Integer, String> eventNames;

	/**
	 * Each call builds new maps and reassigns both static fields, discarding earlier ones.
	 */
	public static void init() {
		errorNames = new HashMap<Integer, String>();
		// Codes 0 to -9 run without gaps, and isError treats every one below 0 as an error.
		errorNames.put(0, "Success");
		errorNames.put(-1, "General Error");
		errorNames.put(-2, "Generic IO Error");
		errorNames.put(-3, "Server Unreachable");
		errorNames.put(-4, "Invalid Response Error");
		errorNames.put(-5, "Handle Error");
		errorNames.put(-6, "Server Error");
		errorNames.put(-7, "System Error");
		errorNames.put(-8, "Authorization Error");
		errorNames.put(-9, "Request Cancelled");

		// Insertion order does not matter for a HashMap; a code absent here, such as 2063
		// dispatched by MraidBridge, is reported as Unknown (2063).
		eventNames = new HashMap<Integer, String>();
		eventNames.put(2004, "Adserver Connect");
		eventNames.put(2005, "Get Ad");
		eventNames.put(2007, "ATT Ad");
		eventNames.put(2008, "Report Click");
		eventNames.put(2009, "Report Impression");
		eventNames.put(2010, "Latency");
		eventNames.put(2011, "Get Hide Ads");
		eventNames.put(2013, "attach ad");
		eventNames.put(2015, "nexage ad");
		eventNames.put(2017, "inmobi ad");
		eventNames.put(2019, "jumptap");
		eventNames.put(2020, "smaato");
		eventNames.put(2029, "millennial failed");
		eventNames.put(2030, "show ad");
		eventNames.put(2031, "ad timeout");
		eventNames.put(2032, "force get ad");
		eventNames.put(2026, "load fs ad timeout");
		eventNames.put(2025, "show fsa spinner");
		eventNames.put(2033, "ad manager initialized");
		eventNames.put(2035, "on time pending");
		eventNames.put(2036, "ad expand");
		eventNames.put(2037, "ad close");
		eventNames.put(2038, "switch screen");
		eventNames.put(2039, "min time");
		eventNames.put(2040, "max time");
		eventNames.put(2041, "on time");
		eventNames.put(2042, "on idle");
		eventNames.put(2044, "ai match");
		eventNames.put(2045, "open");
		eventNames.put(2046, "mopub");
		eventNames.put(2027, "default ad");
		eventNames.put(2047, "request ad");
		eventNames.put(2048, "verve");
		eventNames.put(2051, "inneractive");
		eventNames.put(2053, "openx");
		eventNames.put(2054, "millenial ad succes");
		eventNames.put(2055, "millenial ad failure");
		eventNames.put(2056, "millenial ad tap");
		eventNames.put(2062, "AdManager reser");
		eventNames.put(2065, "Resize Ad");
		eventNames.put(2066, "Store Picture");
		eventNames.put(2067, "Create Calendar Event");
		eventNames.put(2068, "Play Video");
		eventNames.put(2069, "Save Image");
		eventNames.put(2073, "AppLift Native Ad");
		eventNames.put(2074, "TripleLift Native Ad");
		eventNames.put(2075, "AiMatch Native Ad");
		eventNames.put(2076, "Mopub Native Ad");
		eventNames.put(2077, "Get Url Request");
		eventNames.put(2078, "Get New Ad Request");
		eventNames.put(2079, "Check ad network limit");
		eventNames.put(2080, "Check screen limit");
		eventNames.put(2081, "Create ad network limit");
		eventNames.put(2082, "InMobi Native Ad");
		eventNames.put(2083, "Location changed");
		eventNames.put(2084, "rubicon ad");
		eventNames.put(2085, "googleAdExchange ad tap");
		eventNames.put(2086, "video reward");
		eventNames.put(2087, "Get Keywords");
		eventNames.put(2088, "AiMatch Redirect");
		eventNames.put(2089, "OpenX Native Ad");
		eventNames.put(2090, "AdColony inFeed lrec tap");
		eventNames.put(2091, "Inneractive inFeed lrec tap");
	}

	public static boolean isError(Message msg) { //By convention, negative codes are errors
		// Only arg1 is read, so zero and positive values, known or not, are not errors.
		return msg.arg1 < 0;
	}

	/**
	 * Example: errorName(-3) returns Server Unreachable and errorName(-42) returns Unknown (-42).
	 */
	public static String errorName(int errOr) {
		if (errorNames.containsKey(errOr)) {
			return errorNames.get(errOr);
		} else {
			return "Unknown (" + errOr + ")";
		}
	}

	/**
	 * Example: eventName(2080) returns Check screen limit and eventName(9999) returns Unknown
	 * (9999).
	 */
	public static String eventName(int rId) {
		if (eventNames.containsKey(rId)) {
			return eventNames.get(rId);
		} else {
			return "Unknown (" + rId + ")";
		}
	}
}
