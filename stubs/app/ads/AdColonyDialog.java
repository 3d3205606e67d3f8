// Stand-in for the AdColony SDK's video ad of a zone, under the name the code uses: no video is
// ever available.
package app.ads;

public class AdColonyDialog {

    public AdColonyDialog(String zoneId) {
    }

    public int getAvailableViews() {
        return 0;
    }

    public AdColonyDialog withConfirmationDialog(boolean show) {
        return this;
    }

    public AdColonyDialog withResultsDialog(boolean show) {
        return this;
    }

    public AdColonyDialog withListener(AdResponseListener listener) {
        return this;
    }

    public void show() {
    }
}
