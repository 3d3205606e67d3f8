// Stand-in for the Google mobile ads SDK's remote app-install native ad interface and its stub.
package app.ads;

public interface INativeAppInstallAd {

    String getHeadline();

    ImageHolder getImage();

    String getBody();

    ImageHolder getIcon();

    String getCallToAction();

    double getStarRating();

    String getStore();

    String getPrice();

    abstract class Stub implements INativeAppInstallAd {
    }
}
