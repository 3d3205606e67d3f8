/*
 * Lists available phone numbers with an HTTPS POST to /account/phone/listAvailable under id 2094.
 * The search is by location, or else by a zip or postal code. handleResult copies the phoneNumbers
 * array into a String array in order.
 */
package app.ads;

import android.location.Location;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPhoneNumbersRequest extends ApiRequest {
    private Location location;
    private boolean usePostalCode;
    private String zipOrPostalCode;

    public NearbyPhoneNumbersRequest(String zipOrPostalCode, boolean usePostalCode) {
        super(2094, "/account/phone/listAvailable");
        this.zipOrPostalCode = zipOrPostalCode;
        this.usePostalCode = usePostalCode;
    }

    public NearbyPhoneNumbersRequest() {
        // Equivalent to passing no location and no code, so the request body is null.
        this((Location) null);
    }

    public NearbyPhoneNumbersRequest(Location location) {
        super(2094, "/account/phone/listAvailable");
        this.location = location;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject object = new JSONObject();
        // A location takes priority; latitude and longitude go under lat and long.
        if (this.location != null) {
            object.put("lat", this.location.getLatitude());
            object.put("long", this.location.getLongitude());
        } else if (this.zipOrPostalCode == null) {
            // With neither a location nor a code, no body is sent.
            return null;
        } else {
            // The flag only chooses the key: postalCode when true, zipCode otherwise.
            if (this.usePostalCode) {
                object.put("postalCode", this.zipOrPostalCode);
            } else {
                object.put("zipCode", this.zipOrPostalCode);
            }
        }
        return object;
    }

    @Override
    protected void handleResult(JSONObject object, Message message) throws JSONException {
        // getJSONArray throws JSONException if phoneNumbers is missing.
        JSONArray list = object.getJSONArray("phoneNumbers");
        String[] numbers = new String[list.length()];
        for (int i = 0; i < list.length(); i++) {
            numbers[i] = list.getString(i);
        }
        message.obj = new NearbyPhoneNumbersResult(numbers);
    }

    public class NearbyPhoneNumbersResult extends RequestRef {
        private String[] phoneNumbers;

        protected NearbyPhoneNumbersResult(String[] phoneNumbers) {
            super();
            this.phoneNumbers = phoneNumbers;
        }

        public String[] getPhoneNumbers() {
            return this.phoneNumbers;
        }
    }
}
