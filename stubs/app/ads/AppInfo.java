// Stand-in for the Google mobile ads SDK's app info of an ad response (carries nothing here).
package app.ads;

public class AppInfo {
}
