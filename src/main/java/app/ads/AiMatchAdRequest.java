/*
 * Builds an AiMatch ad URL by appending "/key=value" segments to one path-style query buffer, then
 * parses the reply. Each setter appends immediately and nothing replaces an earlier segment, so
 * calling a setter twice repeats that key. buildUrl must run after the setters, because it copies
 * the query into url once. The chosen server segment depends on the ad type and the full-screen
 * flag. The reply goes to the caller through msg.obj.
 */
package app.ads;

import android.location.Location;
import android.os.Message;

import com.galvidex.adlib.ui.AdView;

public class AiMatchAdRequest extends AdNetworkRequest {
    private AdView.AdType adType;
    /**
     * Used only by buildUrl to choose between the two server paths.
     */
    private boolean fullScreen;

    /**
     * Leaves adType null and fullScreen false. buildUrl then picks "hserver", because null matches
     * neither BANNER nor RECT.
     */
    protected AiMatchAdRequest(int what) {
        super(what);
    }

    public AiMatchAdRequest(AdView.AdType adType, boolean fullScreen) {
        super(2044);

        this.adType = adType;
        this.fullScreen = fullScreen;
    }

    public void setSite(String publisher) {
        // Values are appended without URL encoding; only setUserAgent encodes its input.
        query.append("/site=").append(publisher);
    }

    public void setArea(String placement) {
        query.append("/area=").append(placement);
    }

    @Override
    public void setAge(int age) {
        query.append("/age=").append(age);
    }

    @Override
    public void setGender(int gender) {
        // Only 1 maps to "m"; every other value, including 0 or unknown, becomes "f".
        query.append("/gender=").append(1 == gender ? "m" : "f");
    }

    public void setIp(String ip) {
        query.append("/ip=").append(ip);
    }

    @Override
    public void setLocation(Location location) {
        // A null location appends nothing, so neither coordinate is sent.
        if (location != null) {
            query.append("/latitude=").append(location.getLatitude());
            query.append("/longitude=").append(location.getLongitude());
        }
    }

    @Override
    public void setGeoZipCode(String geoZipCodeText) {
        query.append("/geo_zip_code_text=").append(geoZipCodeText);
    }

    public void setSize(String size) {
        query.append("/size=").append(size);
    }

    public void setUdid(String udid) {
        query.append("/udid=").append(udid);
        // Sends the raw id along with its SHA-1 and MD5 forms, all three from the same input.
        query.append("/udid_sha1=").append(CryptoHelper.sha1(udid));
        query.append("/udid_md5=").append(CryptoHelper.md5(udid));
    }

    public void setClientOs(String clientOs) {
        query.append("/client_OS=").append(clientOs);
    }

    public void setLanguage(String language) {
        query.append("/language=").append(language);
    }

    public void setDevice(String device) {
        query.append("/device=").append(device);
    }

    public void setUserAgent(String uaString) {
        query.append("/user_agent=").append(CryptoHelper.urlEncode(uaString));
    }

    public void setCarrier(String carrier) {
        query.append("/carrier=").append(carrier);
    }

    public void setIab(String iab) {
        query.append("/iab=").append(iab);
    }

    public void setKeywords(String keywords) {
        query.append("/keywords=").append(keywords);
    }

    public void setAdLibVersion(String adLibVersion) {
        query.append("/adLibVersion=").append(adLibVersion);
    }

    public void setViewId(String viewId) {
        query.append("/viewid=").append(viewId);
    }

    public void setGeoCountry(String country) {
        query.append("/geo_country=").append(country);
    }

    public void buildUrl() {
        String halfUrl;

        // BANNER, or RECT that is not full screen, goes to "jserver". Full-screen RECT and all
        // other types, null included, go to "hserver".
        if (adType == AdView.AdType.BANNER || (adType == AdView.AdType.RECT && !fullScreen)) {
            halfUrl = "jserver";
        } else {
            halfUrl = "hserver";

        }
        // Builds the URL from the query as it is now; segments added later change url only if
        // buildUrl runs again.
        url = "https://crtl.aimatch.com/exampleads/" + halfUrl + query.toString();
    }

    @Override
    protected void handleBody(String body, Message msg) throws RequestException {
        // The marker is matched anywhere in the body, not only as a whole field.
        if (body.contains("FCID=-4")) {  // FCID=-4 in the body is treated as an error.
            throw new RequestException(body);
        }
        // Flags the response as MRAID when the body mentions mraid.js anywhere.
        msg.obj = new AdResponse(this, body, body.contains("mraid.js"));
    }

    @Override
    protected String getErrorMessage() {
        return "AiMatch ad not filled.";
    }

    /**
     * Field initializers run after super(...) and before the constructor body, so the buffer
     * exists before any setter call.
     */
    private StringBuilder query = new StringBuilder();
}
