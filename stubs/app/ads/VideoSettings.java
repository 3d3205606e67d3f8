// Stand-in for the Google mobile ads SDK's video settings of an ad response (carries nothing here).
package app.ads;

public class VideoSettings {
}
