// Stand-in for the Google Play services' raw message of a connection callback (carries nothing
// here).
package app.ads;

public class RawMessage {
}
