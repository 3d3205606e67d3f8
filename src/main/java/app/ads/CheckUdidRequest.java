/*
 * Posts a device udid over https at authorisation level 2 and turns the reply into a
 * CheckUdidResult placed in msg.obj. handleResult fills the account fields only when the reply
 * reports a username as found; otherwise only usernameFound is set.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUdidRequest extends ApiRequest
{
    private String udid;

    public CheckUdidRequest(String udid)
    {
        super(1023, "/account/username/checkUdid");
        this.udid = udid;
    }

    protected String getScheme()
    {
        return "https";
    }

    protected int getAuthorisationLevel()
    {
        return 2;
    }

    protected String getRestMethod()
    {
        return "POST";
    }

    protected JSONObject buildCallerTrace() throws JSONException
    {
        JSONObject postData = new JSONObject();
        postData.put("udid", udid);
        return postData;
    }

    protected void handleResult(JSONObject json, Message msg) throws JSONException
    {
        CheckUdidResult result = new CheckUdidResult();
        // optInt gives 0 for a missing or non-numeric value, so only a value equal to 1 counts as
        // found; e.g. "usernameFound": "1" is coerced to 1 and counts, while 2 does not.
        result.setUsernameFound(json.optInt("usernameFound") == 1);
        if (result.isUsernameFound())
        {
            // product is required: getString throws JSONException when it is missing, while the
            // opt calls below fall back to an empty string or, for hasPassword, 0 and so false.
            result.setProduct(json.getString("product"));
            result.setUsername(json.optString("username"));
            result.setRegisteredPhone(json.optString("registeredPhone"));
            result.setAssignedPhone(json.optString("assignedPhone"));
            result.setHasPassword(json.optInt("hasPassword") == 1);
            result.setCountryCode(json.optString("countryCode"));
        }
        // When no username was found, every field except usernameFound stays null or false.
        msg.obj = result;
    }

    /**
     * Mutable holder that handleResult fills field by field before handing it on in msg.obj.
     */
    public class CheckUdidResult
    {
        private boolean usernameFound;
        private String username;
        private String registeredPhone;
        private String assignedPhone;
        private boolean hasPassword;
        private String product;
        private String countryCode;

        public boolean isUsernameFound()
        {
            return usernameFound;
        }

        public void setUsernameFound(boolean usernameFound)
        {
            this.usernameFound = usernameFound;
        }

        public void setHasPassword(boolean hasPassword)
        {
            this.hasPassword = hasPassword;
        }

        public String getUsername()
        {
            return username;
        }

        public void setUsername(String username)
        {
            this.username = username;
        }

        public String getRegisteredPhone()
        {
            return registeredPhone;
        }

        public void setRegisteredPhone(String registeredPhone)
        {
            this.registeredPhone = registeredPhone;
        }

        public String getAssignedPhone()
        {
            return assignedPhone;
        }

        public void setAssignedPhone(String assignedPhone)
        {
            this.assignedPhone = assignedPhone;
        }

        public String getProduct()
        {
            return product;
        }

        public void setProduct(String product)
        {
            this.product = product;
        }

        public void setCountryCode(String countryCode)
        {
            this.countryCode = countryCode;
        }

        public String getCountryCode()
        {
            return countryCode;
        }

        /**
         * Lists all seven fields; the string fields print as null when no username was found.
         */
        public String toString()
        {
            return "usernameFound:" + usernameFound + " username:" + username + " registeredPhone:"
                    + registeredPhone + " assignedPhone:"
                    + assignedPhone + " hasPassword:" + hasPassword + " countryCode:" + countryCode + " product:" + product;
        }
    }
}
