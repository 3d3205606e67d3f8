/*
 * Fetches keywords from /keywords over http and returns them as a Pair together with the server's
 * "now" value. setSince adds an optional since parameter.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KeywordsRequest extends PathRequest {
    public KeywordsRequest() {
        super(2087, "/keywords");
    }

    @Override
    protected JSONObject buildPayload() {
        return null;
    }

    @Override
    protected void parseResult(JSONObject params, Message msg) throws JSONException {
        // keywords holds a JSON array encoded inside a string, not an array node. now is required,
        // and its absence throws JSONException.
        final String k = params.optString("keywords");
        final String now = params.getString("now");

        String keywords = "";
        if (!TextUtils.isEmpty(k)) {
            try {
                // Joins the array entries with commas, so ["news","sport"] gives "news,sport". A
                // malformed string leaves keywords empty.
                final JSONArray keywordArray = new JSONArray(k);
                final StringBuilder sb = new StringBuilder();
                for(int i = 0 ; i<keywordArray.length() ; ++i){
                    sb.append(keywordArray.getString(i));
                    if (i != keywordArray.length() - 1) {
                        sb.append(",");
                    }
                }
                keywords = sb.toString();
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        // The Pair holds now first and the joined keywords second; keywords is empty when the
        // field is missing or malformed.
        msg.obj = new Pair<String, String>(now, keywords);
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected String getScheme() {
        return "http";
    }

    @Override
    protected int getAuthLevel() {
        return 2;
    }

    public void setSince(final String since) {
        addParam("since", since);
    }
}
