/*
 * Builds a query for an AppLift native ad and turns its JSON reply into a NativeAd. The
 * constructor adds the fixed parameters, the setters add optional targeting ones through addParam,
 * and getUrl gives the endpoint. readResponse reads the whole reply, rejects an empty body as a
 * no-fill, parses the fields and hands the finished NativeAd back in m.obj of the given Message.
 */
package app.ads;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLiftRequest extends AdRequest4 {

	public AppLiftRequest(Context context, String inv_code) {
		super(2074);
		
		addParam("inv_code", inv_code);
		addParam("appid", context.getPackageName());
		addParam("ua", AdPreferences.getInstance().getUserAgent());
		addParam("os", "android " + Build.VERSION.RELEASE);
		addParam("orientation", "v");
	}
	
	@Override
	protected String getUrl() {
		return "https://ibp.3lift.com/ttj";
	}
	
	public void setAaid(String aaid) {
		addParam("aaid", aaid);
	}
	
	public void setIp(String ip) {
		addParam("ip", ip);
	}
	
	public void setTest(boolean test) {
		// Nothing is added when test is false, so the flag reaches the server only in test mode.
		if (test) {
			addParam("test", "true");
		}
	}
	
	@Override
	public void setAge(int age) {
		addParam("age", String.valueOf(age));
	}
	
	@Override
	public void setGender(int genderId) {
		// Only id 1 maps to m; every other id, including 0, is sent as f.
		if (genderId == 1) {
			addParam("gender", "m");
		} else {
			addParam("gender", "f");
		}
	}

	@Override
	public void setPostalCode(String zip) {
		// no param
	}
	
	@Override
	public void setLocation(Location location) {
		// A null location leaves loc out; otherwise it goes as latitude,longitude, e.g. 52.5,13.4.
		if (location != null) {
			addParam("loc", location.getLatitude() + "," + location.getLongitude());
		}
	}
	
	@Override
	protected void readResponse(InputStream is, Message m) throws RequestException {
		try {
			byte[] data = AdUtils.readStream(is);
			String body = new String(data).trim();
			// A blank or whitespace-only body counts as no ad and fails with the no-fill message
			// before any parsing.
			if (TextUtils.isEmpty(body)) {
				throw new RequestException(getNoFillMessage());
			} else {
				if (shouldLogBody()) {
					AppLogger.getInstance().log(AppLogger.LogArea.INA, body);
				}
			}
			
			NativeAd nativeAd = null;
			
			// A JSONException is printed and rethrown as a RequestException, so m.obj is not set.
			try {
				JSONObject jObj = new JSONObject(body);

				nativeAd = new NativeAd(
						AdUtils.getString(jObj, "image_thumbnail_url"),
						AdUtils.getString(jObj, "advertiser_name"),
						AdUtils.getString(jObj, "heading")
				);

				if (jObj.has("impression_pixels")) {
					nativeAd.setUniqueImpressionUrls(AdUtils.toStringList(jObj.getJSONArray("impression_pixels")));
				}
				if (jObj.has("interaction_pixels")) {
					nativeAd.setClickTrackingUrls(AdUtils.toStringList(jObj.getJSONArray("interaction_pixels")));
				}
				// Starts empty so both media records get a non-null tag list even when
				// clickthrough_pixels is absent.
				List<String> clickThrough = new ArrayList<>();
				if (jObj.has("clickthrough_pixels")) {
					clickThrough = AdUtils.toStringList(jObj.getJSONArray("clickthrough_pixels"));
				}

				nativeAd.setMediaPageTitle(AdUtils.getString(jObj, "advertiser_name"));
				nativeAd.setMediaPageIcon(AdUtils.getString(jObj, "image_thumbnail_url"));

				// Two media entries are built, the first holding only image_url and the second
				// only caption; both share the click-through pixels and use clickthrough_url as ad
				// id.
				List<AdRequestRecord> records = new ArrayList<>();

				AdRequestRecord rec = new AdRequestRecord(null, AdUtils.getString(jObj, "image_url"));
				rec.setTags(clickThrough);
				rec.setAdId(AdUtils.getString(jObj, "clickthrough_url"));
				records.add(rec);

				rec = new AdRequestRecord(AdUtils.getString(jObj, "caption"), null);
				rec.setTags(clickThrough);
				rec.setAdId(AdUtils.getString(jObj, "clickthrough_url"));
				records.add(rec);

				nativeAd.setMediaList(records);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new RequestException("AppLift native ad response could not be parsed: " + e.getMessage());
			}
			
			// Reached only after a full parse, so m.obj never holds a half-built ad.
			m.obj = nativeAd;
		} catch (IOException e1) {
			throw new RequestException(e1);
		}
	}

	@Override
	protected String getNoFillMessage() {
		return "AppLift native ad not filled.";
	}

}
