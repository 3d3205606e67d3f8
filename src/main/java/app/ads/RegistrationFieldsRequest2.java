/*
 * POST request that sends registration field values and turns any validationErrors in the reply
 * into a map from field key to reason. buildCallerTrace writes the fields map as a
 * registrationFieldValues array of fieldKey/fieldValue objects. handleResult sets msg.obj to a
 * ValidationResult only when the reply has validationErrors, leaving it untouched otherwise. The
 * constructor passes 2118 to the base class and marks the request as needing authentication.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationFieldsRequest2 extends RegistrationFieldsRequest {

    private Map<String, String> fields;

    public RegistrationFieldsRequest2(Map<String, String> fields, String ratePlanCycleId) {
        super(2118, ratePlanCycleId);
        super.setRequiresAuth(true);
        this.fields = fields;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {

        JSONObject obj = new JSONObject();
        JSONArray fieldsValues = new JSONArray();
        // Array order follows the map's iteration order; a null value leaves fieldValue out of its
        // object, since JSONObject.put with null removes the key.
        for (String key : fields.keySet()) {
            String value = fields.get(key);
            Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(key), "Key is null");

            JSONObject currentField = new JSONObject();
            currentField.put("fieldKey", key);
            currentField.put("fieldValue", value);

            fieldsValues.put(currentField);
        }
        obj.put("registrationFieldValues", fieldsValues);
        return obj;
    }

    @Override
    protected void handleResult(JSONObject jsonObject, Message msg) throws JSONException {
        if (jsonObject.has("validationErrors")) {
            Map<String, String> errors = new HashMap<String, String>();
            JSONArray validationErrors = jsonObject.getJSONArray("validationErrors");
            for (int i = 0; i < validationErrors.length(); i++) {
                JSONObject activationError = validationErrors.getJSONObject(i);
                Assertions.check(BuildFlags.DEBUG && (activationError.has("fieldKey") && activationError.has("reason")),
                    "Some field is missing form validation error: " + activationError.toString());
                // getString throws JSONException when a key is missing, which propagates out of
                // handleResult; a repeated fieldKey keeps the last reason.
                String fieldKey = activationError.getString("fieldKey");
                String reason = activationError.getString("reason");
                Assertions.check(BuildFlags.DEBUG && (!TextUtils.isEmpty(fieldKey) && !TextUtils.isEmpty(reason)),
                    "Some field is null or empty: " + activationError.toString());
                errors.put(fieldKey, reason);
            }
            msg.obj = new ValidationResult(errors);
        }
    }

    /**
     * Carried back in msg.obj; holds the error map as passed, keyed by field key.
     */
    public class ValidationResult extends Task2.RequestRef<RegistrationFieldsRequest2> {

        private Map<String, String> errors;

        public ValidationResult(Map<String, String> errors) {
            setErrors(errors);
        }

        public Map<String, String> getErrors() {
            return errors;
        }

        private void setErrors(Map<String, String> errors) {
            this.errors = errors;
        }

    }

}
