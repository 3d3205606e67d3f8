package app.ads;

/**
 * An ad request to a network that takes keywords but no postal code.
 */
public abstract class ThirdPartyAdRequest extends AdRequest4 {

    public ThirdPartyAdRequest(int what) {
        super(what);
    }

    public abstract void setKeywords(String keywords);

    @Override
    public void setPostalCode(String value) {
    }
}
