/*
 * Builds a POST request to a fixed ad endpoint. The body is a JSON document describing one banner
 * impression, the site, the device and the user. Targeting setters only store values in fields,
 * and configure reads them all through buildRequestJson, so every setter must run before
 * configure. NativeAdRequest uses the protected constructor and sets its own position and response
 * format.
 */
package app.ads;

import android.location.Location;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InMobiAdRequest extends ThirdPartyAdRequest {
    final protected String baseUrl = "https://api.w.inmobi.com/showad/v2";
    protected String siteId;
    protected String ip;
    protected String userAgent;
    protected String locale;
    protected int yearOfBirth;
    protected String gender;
    protected String gpid;
    protected String connectionType;
    protected String position;
    protected String adSize;
    protected String responseFormat;
    protected Location location;

    /**
     * Leaves position, adSize and responseFormat null; buildRequestJson leaves them out of the
     * body unless the caller sets them.
     */
    protected InMobiAdRequest(int what, String siteId, String ip, final String userAgent) {
        super(what);
        this.siteId = siteId;
        this.ip = ip;
        this.userAgent = userAgent;
    }

    public InMobiAdRequest(String siteId, String ip, final String userAgent) {
        this(2017, siteId, ip, userAgent);

        position = "bottom";
        adSize = "15";
        responseFormat = "html";
    }

    @Override
    protected String getUrl() {
        return baseUrl;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setGpid(String gpid) {
        this.gpid = gpid;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    @Override
    public void setAge(int age) {
        // 31536000000 ms is 365 days. Age 30 subtracts thirty such periods from the current time
        // and keeps the calendar year of the resulting moment; leap days are not counted.
        long timeMillis = System.currentTimeMillis() - 31536000000L * age;
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(timeMillis);
        this.yearOfBirth = calendar.get(Calendar.YEAR);
    }

    @Override
    public void setGender(int gender) {
        // Any value other than 1 is sent as "f".
        this.gender = gender == 1 ? "m" : "f";   // f - female, m - male
    }

    @Override
    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public void setKeywords(String keywords) {
    }

    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    public void configure(HttpConnection2 httpCon) throws Throwable {
        super.configure(httpCon);
        httpCon.addHeader("Content-Type","application/json");
        // The client IP is sent both in this header and as device.ip in the body.
        httpCon.addHeader("x-forwarded-for", ip);
        final JSONObject body = buildRequestJson();
        httpCon.setBody(body.toString().getBytes());
        AppLogger.getInstance().logDebug(getLogTag(), MessageLabels.eventName(getWhat()) + " body data: " + body.toString());
    }

    private JSONObject buildRequestJson()  {
        JSONObject body = new JSONObject();
        try {
            JSONObject app = new JSONObject();
            JSONObject imp = new JSONObject();
            JSONArray impArray = new JSONArray();
            JSONObject banner = new JSONObject();
            JSONObject device = new JSONObject();
            JSONObject geo = new JSONObject();
            JSONObject user = new JSONObject();

            // org.json's put drops a key whose value is null, so unset fields such as locale, gpid
            // or connectionType are left out. yearOfBirth is an int and is always written, as 0
            // when setAge was never called.
            body.put("responseformat", responseFormat);

            banner.put("pos", position);
            banner.put("adsize", adSize);
            imp.put("banner", banner);
            imp.put("ads", 1);
            impArray.put(imp);
            body.put("imp", impArray);

            app.put("id", siteId);
            body.put("site",app);

            // geo is added only when a location is set, and its accu is always 0.
            if (location != null) {
                geo.put("lat", location.getLatitude());
                geo.put("lon", location.getLongitude());
                geo.put("accu", 0);

                device.put("geo", geo);
            }
            device.put("ua", userAgent);
            device.put("ip", ip);
            device.put("locale", locale);
            device.put("gpid", gpid);
            device.put("connectiontype", connectionType);
            // user is added before it is filled. Because the same object is referenced, the yob
            // and gender written afterwards still appear in the body.
            body.put("user",user);
            body.put("device",device);

            user.putOpt("yob", yearOfBirth);
            user.putOpt("gender", gender);

        } catch (JSONException e) {
            // On a JSON error, the partly built body is still returned and sent.
            e.printStackTrace();
        }
        return body;
    }

    @Override
    protected String getNoFillMessage() {
        return "InMobi ad not filled.";
    }
}
