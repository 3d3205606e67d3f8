/*
 * Requests native ads from the pubnative promotions endpoint and turns the JSON reply into a list
 * of NativeAd objects. The constructor adds the fixed app, device and size parameters. Optional
 * setters add targeting parameters before the request is sent. handleBody checks the status, then
 * builds one NativeAd per entry in "ads", each of which must carry at least one non-empty beacon
 * URL. Any JSON fault, a status that is not "ok", or an ad without beacons fails the whole batch
 * with a RequestException. Otherwise the list is placed in msg.obj.
 */
package app.ads;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.adlib.ui.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLiftNativeAdRequest extends AdNetworkRequest {
    public AppLiftNativeAdRequest(Context context, String appToken) {
        super(2073);

        // All fixed parameters are added here, so every request carries them whatever setters run
        // later.
        addParam("app_token", appToken);
        addParam("bundle_id", context.getPackageName());
        addParam("user_agent", AdPreferences.getInstance().getUserAgent());
        // The os value is built by decode from the byte table below.
        addParam("os", decode(0, 0, 0));
        addParam("os_version", Build.VERSION.RELEASE);
        addParam("device_model", AdUtils.getDeviceModel());
        // The device type is chosen by AdUtils.isTablet and sent as "tablet" or "phone".
        addParam("device_type", AdUtils.isTablet(context) ? "tablet" : "phone");
        // Sent as width x height, e.g. a 1080 by 1920 screen gives "1080x1920".
        addParam("device_resolution", AdUtils.getScreenWidth() + "x" + AdUtils.getScreenHeight());
        addParam("icon_size", "200x200");
        addParam("banner_size", "1200x627");
        // Asks for three ads, but handleBody loops over however many ads the reply contains.
        addParam("ad_count", "3");

        // Registers the listener under the NATIVE_AD type, so this request is reported as a native
        // ad.
        setListener(AdView.AdType.NATIVE_AD);
    }

    @Override
    protected String getUrl() {
        return "https://api.pubnative.net/api/partner/v2/promotions/native";
    }

    public void setAdvertiserId(String advertiserId) {
        // Sends the raw advertiser id along with its SHA-1 and MD5 forms, all three from the same
        // input.
        addParam("android_advertiser_id", advertiserId);
        addParam("android_advertiser_id_sha1", CryptoHelper.sha1(advertiserId));
        addParam("android_advertiser_id_md5", CryptoHelper.md5(advertiserId));
    }

    public void setIp(String ip) {
        addParam("ip", ip);
    }

    public void setCountry(String country) {
        addParam("country", country);
    }

    @Override
    public void setAge(int age) {
        addParam("age", String.valueOf(age));
    }

    @Override
    public void setGender(int gender) {
        // Only 1 maps to "male"; any other value is sent as "female".
        if (gender == 1) {
            addParam("gender", "male");
        } else {
            addParam("gender", "female");
        }
    }

    @Override
    public void setLocation(Location location) {
        // A null location adds neither coordinate.
        if (location != null) {
            addParam("lat", String.valueOf(location.getLatitude()));
            addParam("long", String.valueOf(location.getLongitude()));
        }
    }

    /**
     * Left empty on purpose, so a caller's zip code is dropped for this network.
     */
    @Override
    public void setGeoZipCode(String geoZipCodeText) {
        // The zip code is not sent.
    }

    @Override
    protected void handleBody(String body, Message msg) throws RequestException {
        // Filled only after each ad passes every check, and placed in msg.obj only if the whole
        // loop succeeds.
        List<NativeAd> adList = new ArrayList<NativeAd>();
        try {
            JSONObject response = new JSONObject(body);

            String status = response.getString("status");
            // A missing status throws JSONException, which ends in RequestException. A status other
            // than exactly "ok" throws RequestException out of the method.
            if (!"ok".equals(status)) {
                throw new RequestException(getErrorMessage());
            }
            // A missing "ads" array throws JSONException, which the catch below turns into
            // RequestException. An empty array yields an empty list.
            JSONArray jsonAds = response.getJSONArray("ads");
            for (int i = 0; i < jsonAds.length(); i++) {
                JSONObject jsonAd = jsonAds.getJSONObject(i);
                // The log numbers ads from 1, so the first entry logs as [1].
                AppLogger.getInstance().logVerbose(AppLogger.LogArea.INA, MessageLabels.eventName(getWhat())
                        + " Response Body [" + (i +1) + "]:" + jsonAd.toString());


                // This is optional, and a null result skips the AdChoices step.
                JSONObject appDetails = jsonAd.optJSONObject("app_details");

                NativeAd ad = new NativeAd(AdUtils.getString(jsonAd, "icon_url"),
                        AdUtils.getString(jsonAd, "title"),
                        AdUtils.getString(jsonAd, "description"));
                // optString gives an empty label, not null, when cta_text is absent.
                ad.setButtonLabel(jsonAd.optString("cta_text"));
                ad.setClickUrl(AdUtils.getString(jsonAd, "click_url"));
                if (appDetails != null) {
                    // When app_details is present, store_id is required; if it is missing, the
                    // JSONException fails the whole batch, not just this ad.
                    ad.setAdChoicesUrl(appDetails.getString("store_id"));
                }

                List<String> impressionList = new ArrayList<String>();
                // Every ad needs a "beacons" array, and each beacon needs a "url" key. Beacons
                // with an empty url are skipped.
                JSONArray jsonImpressions = jsonAd.getJSONArray("beacons");
                for (int j = 0; j < jsonImpressions.length(); j++) {
                    if (!TextUtils.isEmpty(jsonImpressions.getJSONObject(j).getString("url"))) {
                        impressionList.add(jsonImpressions.getJSONObject(j).getString("url"));
                    }
                }

                // One ad whose beacons are all empty rejects the whole reply, including ads
                // already built.
                if (impressionList.size() == 0) {
                    throw new RequestException("beacons is empty");
                }

                ad.setUniqueImpressionUrls(impressionList);
                adList.add(ad);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Collapses every JSON fault into the same not-filled message; the stack trace only
            // goes to the log.
            throw new RequestException(getErrorMessage());
        }

        msg.obj = adList;
    }

    @Override
    protected String getErrorMessage() {
        return "AppLift native ad not filled.";
    }

    private static final byte[] keyBytes = new byte[] { (byte) 0x5a, (byte) 0xfd, (byte) 0x4c, (byte) 0x8b, (byte) 0x0b, (byte) 0xf4, (byte) 0x0c, (byte) 0xfb, (byte) 0xf8, (byte) 0xf9 };

    // Builds a string from the encoded bytes.
    private static String decode(int lengthShift, int valueShift, int indexShift) {
        int length = 7 - lengthShift * 2;
        int value = 97 - valueShift * 2;
        byte[] data = keyBytes;
        int index = 3 - indexShift * 2;
        int pos = 0;
        byte[] out = new byte[length];
        int last = length - 1;
        if (data == null) {
            value = last + index + 2;
        }

        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }

            byte next = data[index];
            pos++;
            value = value + next + 2;
        }
    }

    private static int keySeed = 115;

}
