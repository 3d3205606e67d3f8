package app.ads;

import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains constant message codes and descriptions associated with them.
 * 
 */
public class MessageCodes {

	/** Map of error codes to descriptions. */
	protected static Map<Integer, String> errorDescriptions;

	/** Map of request codes to descriptions. */
	protected static Map<Integer, String> requestDescriptions;

	/**
	 * Allocates the maps that contain the descriptions and fills them with
	 * default contents. Call before looking up any description.
	 */
	public static void initDescriptions() {

		// initialize the maps
		errorDescriptions = new HashMap<Integer, String>();
		// Zero is success and every failure is negative; isErrorMessage relies only on the sign.
		errorDescriptions.put(0, "Success");
		errorDescriptions.put(-1, "General Error");
		errorDescriptions.put(-2, "Generic IO Error");
		errorDescriptions.put(-3, "Server Unreachable");
		errorDescriptions.put(-4, "Invalid Response Error");
		errorDescriptions.put(-5, "Handle Error");
		errorDescriptions.put(-6, "Server Error");
		errorDescriptions.put(-7, "System Error");
		errorDescriptions.put(-8, "Authorization Error");
		errorDescriptions.put(-9, "Request Cancelled");

		// Keys must stay unique, since a repeated put silently replaces the earlier description.
		requestDescriptions = new HashMap<Integer, String>();
		requestDescriptions.put(1001, "User Authentication");
		requestDescriptions.put(1002, "Register");
		requestDescriptions.put(1043, "Register Account");
		requestDescriptions.put(1003, "Batch");
		requestDescriptions.put(1006, "Download Image");
		requestDescriptions.put(1010, "Account Check Availability");
		requestDescriptions.put(1015, "Application Ready");
		requestDescriptions.put(1016, "Username and Password");
		requestDescriptions.put(1017, "Recover Password");
		requestDescriptions.put(1018, "Switch Device");
		requestDescriptions.put(1019, "Switch Device and User Authentication");
		requestDescriptions.put(1020, "Post Profile");
		requestDescriptions.put(1021, "Get Profile");
		requestDescriptions.put(1023, "Check Unique Device ID");
		requestDescriptions.put(1024, "Application Entered");
		requestDescriptions.put(1025, "Application Exited");
		requestDescriptions.put(1026, "Binary Download");
		requestDescriptions.put(1027, "Poller Connect");
		requestDescriptions.put(1028, "Poll User");
		requestDescriptions.put(1029, "Load Binary");
		requestDescriptions.put(1030, "Load Image");
		requestDescriptions.put(1032, "Show Soft Keyboard");
		requestDescriptions.put(1033, "Hide Soft Keyboard");
		requestDescriptions.put(1034, "Produce Image");
		requestDescriptions.put(1035, "Location Received");
		requestDescriptions.put(1047, "Register with Lang");
		requestDescriptions.put(1052, "Show mos");

		// UI codes share this map with the 1000-range request codes and must not collide with
		// them.
		requestDescriptions.put(4001, "Update UI");
		requestDescriptions.put(4003, "Alert Positive");
		requestDescriptions.put(4004, "Alert Neutral");
		requestDescriptions.put(4005, "Alert Negative");

		requestDescriptions.put(1036, "refresh ads on");
		requestDescriptions.put(1037, "refresh ads off");
		requestDescriptions.put(1039, "Log Event");
		requestDescriptions.put(1041, "Change Password");
		requestDescriptions.put(1042, "Country Code");
		requestDescriptions.put(1053, "SSL Handshake Error");
	}

	public static boolean isErrorMessage(Message message) {
		// Only arg1 is checked; the request code in what plays no part.
		return message.arg1 < 0;
	}

	/**
	 * The server's text of a failed request: its error message or user message; null where it
	 * gave none (no network, an answer that can't be read).
	 */
	public static String getErrorText(Message message) {
		return message.obj instanceof String ? (String) message.obj
				: message.obj instanceof ServerError2 ? ((ServerError2) message.obj).getUserMessage() : null;
	}

	public static boolean isIoError(Message message) {
		return message.arg1 == -2;
	}

	public static boolean isNetworkError(Message message) {
		// Covers IO error, unreachable server and invalid response.
		return message.arg1 == -2 || message.arg1 == -3 || message.arg1 == -4;
	}

	/** Shortcut accessor for the current {@link #errorDescriptions} map. */
	public static String getErrorDescription(int code) {

		// Throws NullPointerException if initDescriptions has not run. An unmapped code such as
		// -12 yields "Unknown (-12)".
		if (errorDescriptions.containsKey(code))
			return errorDescriptions.get(code);

		return "Unknown (" + code + ")";
	}

	/** Shortcut accessor for the current {@link #requestDescriptions} map. */
	public static String getRequestDescription(int code) {

		// Same precondition and fallback as getErrorDescription.
		if (requestDescriptions.containsKey(code))
			return requestDescriptions.get(code);

		return "Unknown (" + code + ")";
	}
}
