/*
 * Parses a greeting reply into a GreetingResult on msg.obj for the get and upload subclasses.
 */
package app.ads;

import android.os.Message;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VoicemailGreetingRequest extends ApiRequest {

	public static enum GreetingType {
		DEFAULT,
		CUSTOM
	}

    protected VoicemailGreetingRequest(int id, String path) {
        super(id, path);
    }

    public class GreetingResult extends Task2.RequestRef<VoicemailGreetingRequest> {
        public Long dateUpdated;
        public GreetingType type;
        public String url;
    }

    @Override
    protected void handleResult(JSONObject jsonResult, Message msg) throws AppException, JSONException {
        GreetingResult result = new GreetingResult();
        // msg.obj is set before parsing, so if a later step throws it still holds a partly filled
        // result.
        msg.obj = result;
        String typeString = jsonResult.getString("greetingType");
        // Only "C" means CUSTOM; "D" and any other value fall back to DEFAULT, while a missing
        // greetingType throws JSONException.
        if ("C".equals(typeString)) {
        	result.type = GreetingType.CUSTOM;
        } else if ("D".equals(typeString)) {
        	result.type = GreetingType.DEFAULT;
        } else {
        	result.type = GreetingType.DEFAULT;
        }
        
        // A DEFAULT greeting leaves url and dateUpdated null; a CUSTOM one needs both keys, and a
        // bad date becomes an AppException.
        if (result.type == GreetingType.CUSTOM) {
        	result.url = jsonResult.getString("greetingUrl");
        	String dateString = jsonResult.getString("dateUpdated");
        	try {
        		result.dateUpdated = DateFormatUtils.parseIsoDateTime(dateString);
        	} catch (ParseException e) {
        		throw new AppException(e);
        	}
        }
    }

}
