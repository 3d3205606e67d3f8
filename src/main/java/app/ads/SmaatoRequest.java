/*
 * Builds a Smaato ad query for rich-media HTML and turns the reply into an AdResponse. The
 * constructor sets the endpoint and fixed parameters, and the setters add targeting values.
 * configure sends a stored user id as a header, and handleBody reads the response headers first:
 * an error header ends the request as a no-fill, while a returned user id is saved in
 * AdPreferences so later requests send it back through configure.
 */
package app.ads;

import android.location.Location;
import android.os.Message;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class SmaatoRequest extends AdRequest4 {

	private static int seed = 185;
	private static final byte[] ENCODED_BYTES = {96, 70, 46, 60};

	public SmaatoRequest(String pub, String adSpace, String device, String deviceIp, boolean isTest) {
		super(2020);
		
		url = "https://soma.smaato.net/oapi/reqAd.jsp";
						
		addParam("apiver", "415");
		// In test mode pub and adspace are both sent as 0 instead of the given values.
		addParam("pub", isTest ? "0" : pub);
		addParam("adspace", isTest ? "0" : adSpace);
		addParam("devip", deviceIp);
		addParam("device", device);
		addParam("client", "somaapi-400");
		addParam("response", "html");
		addParam("format", "richmedia");
		addParam("formatstrict", "false");
		addParam("dimensionstrict", "true");
		addParam("javascriptenabled", "true");
		addParam("coppa", "0");
		addParam("mraidver", decodeString(0, 0, 0));
	}
	
	public void setKeywords(String kw) {
		addParam("kws", kw);
	}
	
	public void setGoogleAdId(String adId) {
		addParam("googleadid", adId);
	}
	
	public void setGoogleDnt(boolean googleDnt) {
		addParam("googlednt", googleDnt + "");
	}
	
	public void setDeviceModel(String deviceModel) {
		addParam("devicemodel", deviceModel);
	}
	
	public void setDeviceMake(String deviceMake) {
		addParam("devicemake", deviceMake);
	}	
	
	public void setDimension(String dimension) {
		addParam("dimension", dimension);
	}
	
	@Override
	public void setAge(int age) {
		addParam("age", age + "");
	}

	@Override
	public void setGender(int genderId) {
		String gender = (genderId == 1) ?  "m" : "f";
		addParam("gender", gender);
	}
	
	@Override
	public void setLocation(Location location) {
		if (location != null) {
			addParam("gps", location.getLatitude() + "," + location.getLongitude());
		}
	}

	@Override
	public void setPostalCode(String zip) {
		addParam("zip", zip);
	}

	@Override
	public String getNoFillMessage() {
		return "Smaato ad not filled.";
	}

	@Override
	public void configure(HttpConnection2 connection) throws Throwable {
		super.configure(connection);
		
		// Sent only once a non-empty user id is stored, which handleBody does when a reply carries
		// somauserid.
		if (!TextUtils.isEmpty(AdPreferences.getInstance().getUserId())) {
			connection.addHeader("somauserid", AdPreferences.getInstance().getUserId());
		}
	}
	
	@Override
	protected void handleBody(String data, Message m) throws RequestException {
		//read response headers for errors or userId
		Map<String, List<String>> responseHeaders = connection.getResponseHeaders();
		Set<String> keys = responseHeaders.keySet();
		// Names are compared ignoring case and null keys are skipped; because the error case
		// throws at once, a user id header met after it in the map is not saved.
		for (String key : keys) {
			if (key == null) continue;
			
			if (key.equalsIgnoreCase("somaerror")) {
				List<String> value = (List<String>) responseHeaders.get("somaerror");
				AppLogger.getInstance().log(getLogTag(), "xxx = " + value.get(0));
				throw new RequestException(getNoFillMessage());
			} else if (key.equalsIgnoreCase("somauserid")) {
				List<String> val = (List<String>) responseHeaders.get("somauserid");
				AdPreferences.getInstance().setUserId(val.get(0));
				AppLogger.getInstance().log(getLogTag(), val.get(0));
			}
		}
		
		// The last flag tells whether the HTML refers to mraid.js.
		m.obj = new AdResponse(this, data, data.contains("mraid.js"));
	}
	
	private static String decodeString(int a, int b, int c) {
		// Turns the three arguments into a start value, a start index and a length for
		// arrayDecode.
		int offset = 50 - 2*a;
		return arrayDecode(offset, 4 - (3*b), c*4, ENCODED_BYTES);
	}

	/**
	 * Writes len + 1 bytes: the first is offset, and each later one adds the next entry of array,
	 * from index start, to the running value.
	 */
	private static String arrayDecode(int offset, int start, int len, byte[] array) {
		int myLen = len;
		byte[] myArray = new byte[myLen + 1];
		int cnt = 0;
		if (array == null) {
			offset += start;
			start++;
		}
		while (true) {
			myArray[cnt] = (byte) offset;
			if (cnt == myLen) {
				break;
			}
			offset += array[start];
			start++;
			cnt++;
		}
		// With hibyte 0 this String constructor turns each byte into the char with the same low 8
		// bits.
		return new String(myArray, 0);
	}

}
