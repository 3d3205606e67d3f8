// Stand-in for the Google Play services "repairable" exception, under the name the code uses.
package app.ads;

public class PlayServicesRepairException extends Exception {
}
