package app.ads;

/**
 *  Various type of errors that can occur while fetching and playing ads.
 */
public enum AdError2 {

	/** No Ads Found! */
	No_Ad("No Ad Found"),

	/** Server internal error */
	Server_Internal_Error("Server internal error"),

	/** Connection Error */
	Connection_Error("Connection Error"),

	/** Connection Time Out */
	Connection_Time_Out("Connection Time Out"),

	/** Invalid Data Error */
	Invalid_Data_Error("Invalid Data Error"),

	/** Sdk Internal Error */
	Sdk_Internal_Error("Sdk Internal Error"),

	/** No compitable media file */
	No_Compitable_Media("No compitable media");
	
	/** The message given in the English language. */
	private final String message;

	/**
	 * Each constant carries a fixed English message, returned unchanged by getMessage for logging
	 * or display.
	 */
	private AdError2(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
