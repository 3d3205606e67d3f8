/*
 * Two-letter country codes as public static fields; they are not final, so any code can reassign
 * them.
 */
package app.ads;

public class CountryCodes {

	public static String countryUs = "US";
	public static String countryCa = "CA";
	public static String countryFr = "FR";
	public static String countryIt = "IT";
	public static String countryGb = "GB";
	public static String countryAu = "AU";
	public static String countryNl = "NL";
	
	
}
