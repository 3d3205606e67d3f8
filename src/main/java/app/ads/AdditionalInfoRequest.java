/*
 * Fetches the registration fields for an optional country code with a GET under request id 2117,
 * the same code AdditionalRegistrationManager listens for. handleResult turns each entry of the
 * response's registrationFields array into a FormItem, copying the optional value, default, hint,
 * size limit and option list onto it. It then stores the items, with the optional copyText, in
 * message.obj as an AdditionalInfoResult. When the array is absent the result still carries an
 * empty list rather than null.
 */
package app.ads;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdditionalInfoRequest extends RegistrationFieldsRequest {
    public AdditionalInfoRequest() {
        super(2117);
    }

    public AdditionalInfoRequest(String countryCode) {
        super(2117, countryCode);
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildCallerTrace() {
        return null;
    }

    @Override
    protected void handleResult(JSONObject object, Message message) throws JSONException {
        Assertions.check(BuildFlags.DEBUG && object.has("registrationFields"), "result doesn't contain registrationFields field");
        List<FormItem> formItems = new ArrayList<>();
        // Stays null when the response has no copyText.
        String extraInfo = object.optString("copyText", null);
        if (object.has("registrationFields")) {
            JSONArray props = object.getJSONArray("registrationFields");
            int s = props.length();
            for (int i = 0; i < s; i++) {
                // The cast throws ClassCastException if an array element is not a JSON object.
                JSONObject property = (JSONObject) props.get(i);
                Assertions.check(BuildFlags.DEBUG && property.has("fieldKey"), "item doesn't contain fieldKey field");
                Assertions.check(BuildFlags.DEBUG && property.has("label"), "item doesn't contain label field");
                Assertions.check(BuildFlags.DEBUG && property.has("type"), "item doesn't contain type field");
                // getString throws JSONException when a key is missing, which ends parsing of the
                // whole response.
                String fieldKey = property.getString("fieldKey");
                String label = property.getString("label");
                String type = property.getString("type");
                // The item's value comes from defaultValue and its default value from
                // justification, each only when present.
                String value = PhoneUtils.getOptionalString(property, "defaultValue");
                String defaultVal = PhoneUtils.getOptionalString(property, "justification");
                String hintText = PhoneUtils.getOptionalString(property, "hintText");
                // The size arrives as a string; a value such as "40" later becomes a limit of 40,
                // while non-numeric text makes Integer.parseInt throw NumberFormatException.
                String maxCharacters = property.optString("size", null);
                String options = PhoneUtils.getOptionalString(property, "options");
                JSONArray optionsArray = null;
                // The string lookup only tests that options is present; getJSONArray then throws
                // if it is not an array.
                if (options != null) {
                    optionsArray = property.getJSONArray("options");
                }
                FormItem item = new FormItem(fieldKey, label, type);
                if (value != null) {
                    item.setValue(value);
                }
                if (defaultVal != null) {
                    item.setDefaultValue(defaultVal);
                }
                if (hintText != null) {
                    item.setHintText(hintText);
                }
                if (maxCharacters != null) {
                    item.setLimit(Integer.parseInt(maxCharacters));
                }
                if (optionsArray != null) {
                    List<String> options2 = new ArrayList<>();
                    for (int g = 0; g < optionsArray.length(); g++) {
                        // Each option is read as a string, so the list keeps the server's order.
                        options2.add(optionsArray.getString(g));
                    }
                    item.setOptions(options2);
                }
                formItems.add(item);
            }
        }
        message.obj = new AdditionalInfoResult(extraInfo, formItems);
    }

    /**
     * Inner result type that pairs the copy text with the parsed form items.
     */
    public class AdditionalInfoResult extends RequestRef<AdditionalInfoRequest> {
        private String copyText;
        private List<FormItem> fields;

        public AdditionalInfoResult(String copyText, List<FormItem> fields) {
            super();
            this.copyText = copyText;
            this.fields = fields;
        }

        public String getCopyText() {
            return this.copyText;
        }

        public List<FormItem> getFields() {
            return this.fields;
        }
    }
}
