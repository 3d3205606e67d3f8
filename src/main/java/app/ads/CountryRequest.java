/*
 * Requests the country code for a location. The two-argument form sends a POST with lat and long
 * in the body; the no-argument form sends a GET with no body. The response's countryCode is
 * wrapped in a CountryResult on the message.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryRequest extends ApiRequest {
    private double latitude;
    private double longitude;
    private boolean useGet;

    public CountryRequest(double latitude, double longitude) {
        super(1042, "/location/country");
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public CountryRequest() {
        super(1042, "/location/country");
        this.useGet = true;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 6;
    }

    @Override
    protected String getRestMethod() {
        return this.useGet?"GET":"POST";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        // A null body makes BatchRequest omit the body entry for this item.
        JSONObject obj = null;
        if(!this.useGet) {
            obj = new JSONObject();
            obj.put("lat", this.latitude);
            obj.put("long", this.longitude);
        }

        return obj;
    }

    @Override
    protected void handleResult(JSONObject result, Message response) throws JSONException {
        // getString throws JSONException when countryCode is absent, so no result object is set.
        response.obj = new CountryRequest.CountryResult(result.getString("countryCode"));
    }

    public class CountryResult extends Task2.RequestRef<CountryRequest> {
        private String countryCode;

        public CountryResult(String country) {
            this.countryCode = country;
        }

        public String getCountryCode() {
            return this.countryCode;
        }
    }
}
