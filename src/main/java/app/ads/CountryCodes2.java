/*
 * Holds two-letter country codes as public static String fields; they are not final, so any code
 * can reassign them.
 */
package app.ads;

/**
 * Handy place for storing country codes.
 * 
 */
public class CountryCodes2 {
    public static String countryUs="US";
    public static String countryCa="CA";
    public static String countryFr="FR";
    public static String countryIt="IT";
    public static String countryGb="GB";
    public static String countryAu="AU";
    public static String countryNl="NL";
    public static String countryDe="DE";
}
