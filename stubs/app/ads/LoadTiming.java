// Stand-in for the Google mobile ads SDK's load timing of an ad response (carries nothing here).
package app.ads;

public class LoadTiming {
}
