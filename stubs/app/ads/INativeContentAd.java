// Stand-in for the Google mobile ads SDK's remote content native ad interface and its stub.
package app.ads;

public interface INativeContentAd {

    String getHeadline();

    ImageHolder getImage();

    String getBody();

    ImageHolder getIcon();

    String getCallToAction();

    String getPrice();

    abstract class Stub implements INativeContentAd {
    }
}
