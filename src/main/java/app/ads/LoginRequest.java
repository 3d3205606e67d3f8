/*
 * Posts login credentials and device details over https at authorisation level 2 and parses the
 * reply into a LoginResult. The response key for the auth value is not a literal but is built at
 * run time by decodeString from the static key table.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends ApiRequest
{
    private String username;
    private String password;
    private String udid;
    private String clientId;
    private String installationId;
    private String version;
    private String versionOS;
    private String device;

    protected LoginRequest()
    {
        super(0, null);
    }

    protected String getScheme()
    {
        return "https";
    }

    protected String getRestMethod()
    {
        return "POST";
    }

    protected int getAuthorisationLevel()
    {
        return 2;
    }

    protected JSONObject buildCallerTrace() throws JSONException
    {
        // JSONObject.put removes a key given null, so any field left null is omitted from the
        // posted object.
        JSONObject postData = new JSONObject();
        postData.put("username", username);
        postData.put("password", password);
        postData.put("udid", udid);
        postData.put("clientId", clientId);
        postData.put("installationId", installationId);
        postData.put("version", version);
        postData.put("versionOS", versionOS);
        postData.put("device", device);
        return postData;
    }

    protected void handleResult(JSONObject json, Message msg) throws JSONException
    {
        // The key name comes from decodeString; a reply missing it, accountId, token or
        // reportErrors throws JSONException.
        String authValue = json.getString(decodeString(0, 0, 0));
        String accountId = json.getString("accountId");
        String token = json.getString("token");
        int reportErrors = json.getInt("reportErrors");
        // reportPerf is optional and defaults to 0.
        int reportPerf = json.optInt("reportPerf", 0);
        msg.obj = new LoginResult(authValue, accountId, token, reportErrors, reportPerf);
    }


    private static final byte[] key = new byte[]{93, -69, -32, 93, -6, 6};
    private static int seed = 153;

    /**
     * Builds a string of length code2*3+3: the first byte is code1*3+112 and each following byte
     * adds table[index]-1 to the previous one, with index starting at code3*4+4 and moving forward
     * one slot per byte. The deprecated String(byte[], int hibyte) constructor with hibyte 0 turns
     * each byte, taken as unsigned, into one char.
     */
    private static String decodeString(int code1, int code2, int code3) {
        int value = code1 * 3 + 112;
        byte[] table = key;
        int length = code2 * 3 + 3;
        int pos = -1;
        int index = code3 * 4 + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            int start = index;
            index++;
            value = start + value - 1;
        }
        while (true) {
            pos++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            // Each call needs length-1 table entries from the starting index; e.g. (0,0,0) reads
            // slots 4 and 5, while code2 of 1 would need five slots from 4 and throw
            // ArrayIndexOutOfBoundsException.
            byte b = table[index];
            index++;
            value = value + b - 1;
        }
    }

    /**
     * Holds the parsed login reply; only the two report flags are exposed by getters.
     */
    public class LoginResult
    {
        private String authValue;
        private String accountId;
        private String token;
        private int reportErrors;
        private int reportPerf;

        public LoginResult(String authValue, String accountId, String token, int reportErrors, int reportPerf)
        {
            this.authValue = authValue;
            this.accountId = accountId;
            this.token = token;
            this.reportErrors = reportErrors;
            this.reportPerf = reportPerf;
        }

        public int getReportErrors()
        {
            return reportErrors;
        }

        public int getReportPerf()
        {
            return reportPerf;
        }
    }
}
