package app.ads;

/**
 * A StringAdRequest whose no-fill message is getErrorMessage and whose postal code setter is
 * setGeoZipCode.
 */
public abstract class AdNetworkRequest extends StringAdRequest {

    public AdNetworkRequest(int what) {
        super(what);
    }

    protected abstract String getErrorMessage();

    @Override
    protected String getNotFilledMessage() {
        return getErrorMessage();
    }

    @Override
    public abstract void setGeoZipCode(String zipCode);

    @Override
    public void setPostalCode(String value) {
        setGeoZipCode(value);
    }
}
