// Stand-in for the Google Play services "not available" exception, under the name the code uses.
package app.ads;

public class InitException extends Exception {
}
