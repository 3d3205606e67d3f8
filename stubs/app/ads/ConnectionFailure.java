// Stand-in for the Google Play services' result of a failed Play services connection (carries
// nothing here).
package app.ads;

public class ConnectionFailure {
}
