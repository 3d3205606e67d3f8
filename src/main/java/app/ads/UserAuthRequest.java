/*
 * Posts the stored user id, auth value and device details over https at authorisation level 2,
 * marked with setAuthenticating, and parses the reply into a UserAuthResult with group id, user
 * id, token and report flags. The JSON key under which the auth value is sent is built at run time
 * by decodeString. setRetry stores a flag that isActive reports back.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthRequest extends ApiRequest
{
    private String userId;
    private String authValue;
    private String udid;
    private String clientId;
    private String installationId;
    private String versionOS;
    private String device;
    private String version;
    private boolean retry;

    public UserAuthRequest(String userId, String authValue, String udid, String clientId, String installationId,
                           String versionOS, String device, String version)
    {
        super(1001, "/userAuth");
        this.userId = userId;
        this.authValue = authValue;
        this.udid = udid;
        this.clientId = clientId;
        this.installationId = installationId;
        this.versionOS = versionOS;
        this.device = device;
        this.version = version;
        setAuthenticating(true);
    }

    public void setRetry(boolean retry)
    {
        this.retry = retry;
    }

    protected JSONObject buildCallerTrace() throws JSONException
    {
        JSONObject postData = new JSONObject();
        postData.put("userId", userId);
        // The key comes from decodeString(0, 0, 0); as with every put here, a null value drops the
        // key from the object.
        postData.put(decodeString(0, 0, 0), authValue);
        postData.put("udid", udid);
        postData.put("clientId", clientId);
        postData.put("installationId", installationId);
        postData.put("versionOS", versionOS);
        postData.put("device", device);
        // version is left out when null or empty, so an empty string is never sent.
        if (!TextUtils.isEmpty(version))
        {
            postData.put("version", version);
        }
        return postData;
    }

    public String getScheme()
    {
        return "https";
    }

    protected String getRestMethod()
    {
        return "POST";
    }

    protected void handleResult(JSONObject json, Message msg) throws JSONException
    {
        // gid, userId, token and reportErrors are required and throw JSONException when missing;
        // reportPerf falls back to 0.
        String gid = json.getString("gid");
        String userId = json.getString("userId");
        String token = json.getString("token");
        int reportErrors = json.getInt("reportErrors");
        int reportPerf = json.optInt("reportPerf", 0);
        // Argument order matters: userId comes first, then gid, which the result stores as
        // groupId.
        msg.obj = new UserAuthResult(userId, gid, token, reportErrors, reportPerf);
    }

    protected int getAuthorisationLevel()
    {
        return 2;
    }

    /**
     * Returns the retry flag, false until setRetry(true) is called.
     */
    public boolean isActive()
    {
        return retry;
    }

    public class UserAuthResult
    {
        private String token;
        private int reportErrors;
        private String groupId;
        private String userId;
        private int reportPerf;

        protected UserAuthResult(String userId, String gid, String token, int reportErrors, int reportPerf)
        {
            this.groupId = gid;
            this.userId = userId;
            this.token = token;
            this.reportErrors = reportErrors;
            this.reportPerf = reportPerf;
        }

        public String getToken()
        {
            return token;
        }

        public int getReportErrors()
        {
            return reportErrors;
        }

        public String getGroupId()
        {
            return groupId;
        }

        public int getReportPerf()
        {
            return reportPerf;
        }
    }

    private static final byte[] key = new byte[]{80, -120, -57, -3, 6, -6};
    private static int seed = 189;

    /**
     * Here the first byte depends on code3 (code3*4+112), index starts at 4-code1*4 and is
     * advanced after each read, and each next byte is the previous value minus table[index] minus
     * 1. With (0,0,0) the length is 3, so slots 4 and 5 are read; a larger code2 would read past
     * the six-entry table and throw ArrayIndexOutOfBoundsException.
     */
    private static String decodeString(int code1, int code2, int code3) {
        int value = code3 * 4 + 112;
        int length = code2 * 3 + 3;
        int index = 4 - code1 * 4;
        int pos = 0;
        byte[] table = key;
        byte[] out = new byte[length];
        if (table == null) {
            value = length + -index - 1;
            index++;
        }
        while (true) {
            out[pos++] = (byte) value;
            if (pos == length) {
                return new String(out, 0);
            }
            value = value + -table[index] - 1;
            index++;
        }
    }
}
