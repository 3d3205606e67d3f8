/*
 * Sends phone numbers to the enum endpoint with a GET, passing the default locale's country as the
 * cc parameter. The reply's items array becomes a list of canonical numbers with a leading plus,
 * wrapped in an EnumResult. The list holds one entry per item, in reply order.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the canonical form of the given phone numbers.
 */

public class PhoneEnumRequest extends ApiRequest {

    private List<String> phoneNumbers;

    public PhoneEnumRequest(final List<String> phoneNumbers) {
        super(2087, "/enum");
        this.phoneNumbers = phoneNumbers;
        // The country is read from the default Locale at construction time and may be empty when
        // the locale has no country.
        addParam("cc", Locale.getDefault().getCountry());
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 2;
    }

    @Override
    protected String getRestMethod() {
        return "GET";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject callerTrace = new JSONObject();

        JSONArray array = new JSONArray();
        // Numbers go into the body as given, with no normalization on the way out.
        for (String number : phoneNumbers) {
            array.put(number);
        }

        callerTrace.put("phoneNumbers", array);
        return callerTrace;
    }

    @Override
    protected void handleResult(final JSONObject json, final Message message) throws JSONException {

        JSONArray numbersArray = json.getJSONArray("items");

        List<String> numbers = new ArrayList<String>();
        for (int x = 0; x < numbersArray.length(); x++) {
            JSONObject obj = numbersArray.getJSONObject(x);

            // optString gives "" when canonical is missing, so such an item still adds an entry
            // and positions stay aligned. Example: items [{"canonical":"123"},{}] yield ["+123",
            // ""].
            String number = obj.optString("canonical");

            if (!TextUtils.isEmpty(number)) {
                // Numbers that already start with a plus are kept unchanged.
                if (!number.startsWith("+")) {
                    number = "+" + number;
                }
            }

            numbers.add(number);
        }

        message.obj = new EnumResult(numbers);
    }

    public class EnumResult {
        List<String> numbers;

        public EnumResult(List<String> numbers) {
            this.numbers = numbers;
        }

        public List<String> getNumbers() {
            return numbers;
        }
    }
}
