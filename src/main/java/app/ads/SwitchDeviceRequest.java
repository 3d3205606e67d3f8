/*
 * Posts a username, password and udid over https at authorisation level 2, with setRequiresAuth
 * set, and parses the reply into a SwitchDeviceResult holding the auth value, account id and
 * upgrade flag. The auth value's response key is built at run time by decodeString from this
 * class's key table.
 */
package app.ads;

import android.os.Message;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchDeviceRequest extends ApiRequest
{
    private String username;
    private String password;
    private String udid;

    public SwitchDeviceRequest(String username, String password, String udid)
    {
        super(1018, "/account/username/switchDevice");
        this.username = username;
        this.password = password;
        this.udid = udid;
        setRequiresAuth(true);
    }

    public String getUsername()
    {
        return username;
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
        postData.put("username", username);
        postData.put("password", password);
        postData.put("udid", udid);
        return postData;
    }

    protected void handleResult(JSONObject json, Message msg) throws JSONException
    {
        // The auth value is read under the decoded key; a reply missing it, accountId or doUpgrade
        // throws JSONException.
        String authValue = json.getString(decodeString(0, 0, 0));
        String accountId = json.getString("accountId");
        // Only the number 1 sets doUpgrade; any other integer, e.g. 0 or 2, gives false.
        boolean doUpgrade = json.getInt("doUpgrade") == 1;
        msg.obj = new SwitchDeviceResult(authValue, accountId, doUpgrade);
    }

    @Override
    protected void classifyError(Throwable e, Message msg)
    {
        super.classifyError(e, msg);
        // Only TLS handshake failures also send message 1053 through RequestService2. Other
        // errors take the base path alone.
        if (e instanceof SSLHandshakeException)
        {
            RequestService2.getInstance().sendWhat(1053);
        }
    }

    public class SwitchDeviceResult extends RequestRef<SwitchDeviceRequest>
    {
        private String authValue;
        private String accountId;
        private boolean doUpgrade;

        public SwitchDeviceResult(String authValue, String accountId, boolean doUpgrade)
        {
            this.authValue = authValue;
            this.accountId = accountId;
            this.doUpgrade = doUpgrade;
        }

        public String getAuthValue()
        {
            return authValue;
        }

        public String getAccountId()
        {
            return accountId;
        }
    }

    private static final byte[] key = new byte[]{96, 70, 46, 60, 6, -6};
    private static int seed = 115;

    /**
     * Unlike LoginRequest's version, index is advanced before each read and the table byte is
     * subtracted: each next byte is the previous value minus table[index] minus 1. Length is
     * code2*4+3, the first byte code1*4+112, and index starts at 3-code3*3, so (0,0,0) reads slots
     * 4 and 5 for its three bytes.
     */
    private static String decodeString(int code1, int code2, int code3) {
        byte[] table = key;
        int pos = -1;
        int value = code1 * 4 + 112;
        int length = code2 * 4 + 3;
        int index = 3 - code3 * 3;
        byte[] out = new byte[length];
        int last = length - 1;
        if (table == null) {
            value = index + -value - 1;
        }
        while (true) {
            pos++;
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            value = value + -table[index] - 1;
        }
    }
}
