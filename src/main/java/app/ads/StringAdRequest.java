package app.ads;

import android.location.Location;

/**
 * An ad request to a third-party network that answers with a text body (HTML, JavaScript or
 * JSON). Targeting a network does not take is ignored.
 */
public abstract class StringAdRequest extends AdRequest4 {

    public StringAdRequest(int what) {
        super(what);
    }

    protected abstract String getNotFilledMessage();

    @Override
    protected String getNoFillMessage() {
        return getNotFilledMessage();
    }

    public void setGeoZipCode(String zipCode) {
        setPostalCode(zipCode);
    }

    @Override
    public void setAge(int age) {
    }

    @Override
    public void setGender(int gender) {
    }

    @Override
    public void setPostalCode(String value) {
    }

    @Override
    public void setLocation(Location location) {
    }
}
