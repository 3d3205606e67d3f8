/*
 * Builds an authorized POST tracking request for an ad thread and message. It sends the account,
 * country, client and device ids plus a numeric tracking type. A SHA-1 signature covers the device
 * id, client id, message id and click URL, placed between two copies of a fixed salt. The click
 * URL is sent only for CLICK. The endpoint is the ad manager's session id, and parseText and
 * handleResult do nothing with the response.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import org.json.JSONObject;

public class TrackingEventRequest extends AuthorizedRequest {

    private static final byte[] seedBytes = new byte[]{5,50,60,12};
    private static int offset = 3;

    // Builds a string from the seed table.
    private static String decodeString(int i, int j, int nBytes) {
        i = 4 * i + 50;
        j = 2 * j + 4;

        byte[] bytes = new byte[(1 - nBytes * 4)];
        int index = 0;

        if (seedBytes == null) {
            i += j;
            j++;
        }

        while (true) {
            bytes[index++] = (byte) i;
            if (index == bytes.length)
                return new String(bytes, 0);
            i += seedBytes[j];
            j++;
        }
    }

    /**
     * Each value is sent as the tid parameter: INBOX 1, MESSAGE 2, CLICK 3.
     */
    public enum TrackingType {
        INBOX(1),
        MESSAGE(2),
        CLICK(3);

        private int value;

        TrackingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Passes an empty click URL; the u parameter is added only for CLICK, so it is never sent from
     * this constructor.
     */
    public TrackingEventRequest(TrackingType trackingType, String bsmThreadId, String bsmMessageId) {
        this(trackingType, bsmThreadId, bsmMessageId, "");
    }

    public TrackingEventRequest(TrackingType trackingType, String bsmThreadId, String bsmMessageId, String clickURL) {
        super(2144);

        Assertions.check(BuildFlags.DEBUG && trackingType != null, "trackingEventType is null");
        Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(bsmThreadId), "bsmThreadId is null or empty");
        Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(bsmMessageId), "bsmMessageId is null or empty");

        String appId = ConnectionManager.getDefault().getClientId();
        String deviceId = DeviceSettings2.getInstance().getDeviceId2();
        TFProfile prefs = TextFreeService.getInstance().getState();

        // With offset at 3, every decodeString argument below, i - 3, is 0.
        int i = offset;

        addParam("os", decodeString(i - 3, i - 3, i - 3));
        addParam("aid", prefs.getAccountId());
        addParam("cc", prefs.getCountryCode());
        addParam("apid", appId);
        addParam("bid", bsmThreadId);
        addParam("cid", bsmMessageId);
        addParam("did", deviceId);
        addParam("tid", String.valueOf(trackingType.getValue()));
        // The hash input is salt, device id, client id, message id, click URL, then salt again, in
        // that order. Reordering the parts gives a different SHA-1.
        addParam("h", CryptoHelper.sha1("SIGNING_SALT_PLACEHOLDER" + deviceId + appId + bsmMessageId + clickURL + "SIGNING_SALT_PLACEHOLDER"));
        // The click URL is included in the signature for every type but sent as u only for CLICK.
        if (trackingType == TrackingType.CLICK) {
            Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(clickURL), "clickURL is empty");
            addParam("u", clickURL);
        }
    }

    @Override
    protected void parseText(String data, Message msg) {

    }

    @Override
    protected void handleResult(JSONObject data, Message msg) {

    }

    @Override
    protected int getAuthorisationLevel() {
        return 1;
    }

    @Override
    protected String getUrl() {
        // The request URL is the value AdManager returns as its session id.
        return AdManager.getInstance().getSessionId();
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() {
        return null;
    }
}
