/*
 * Loader that builds a full-screen Rubicon request. It takes the slot id, site and spot_fullscreen
 * slot from a RubiconAdapter config, plus device, network and screen details. The connection type
 * is either a string built at run time from a byte table or "3".
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class SpotRequest extends BaseAdLoader {
    private Context context2;
    private RubiconAdapter config2;

    public SpotRequest(Context context, AdNetwork config) {
        super(context, config);

        this.context2 = context;
        // The cast makes construction throw ClassCastException unless config is a RubiconAdapter.
        this.config2 = (RubiconAdapter) config;
    }

    @Override
    protected AdRequest4 createRequest() {

        ConnectivityManager cm = (ConnectivityManager) this.context2.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // No active network and wifi both get the built default. Only a connected non-wifi network
        // gets "3".
        String type = decodeString(0, 0, 0);
        if (netInfo != null) {
            type = netInfo.getType() == ConnectivityManager.TYPE_WIFI ? decodeString(0, 0, 0) : "3";
        }

        RubiconAdRequest request = new RubiconAdRequest(
                config2.getSlotId(),
                config2.getSite(),
                config2.getSlot("spot_fullscreen"),
                AdPreferences.getInstance().getUserAgent(), AdPreferences.getInstance().isAdTestMode());
        request.setAppBundle(this.context2.getPackageName());
        request.setSizeId("67");
        request.setIp(AdManager.getInstance().getIp());
        request.setDeviceId(AdPreferences.getInstance().getGoogleAdvertisingId());
        request.setIabVersion(AdManager.getInstance().getServerCategoriesJoined());
        request.setDisplay(true);
        request.setDeviceMake(android.os.Build.MANUFACTURER);
        request.setDeviceModel(android.os.Build.MODEL);
        // Sends the numeric SDK level as a string, not the release name.
        request.setOsVersion(String.valueOf(android.os.Build.VERSION.SDK_INT));
        request.setConnectionType(type);
        request.setScreenResolution(AdUtils.getScreenWidth(), AdUtils.getScreenHeight());

        return request;
    }

    /**
     * Produces a string of 1 - 2*b2 bytes. The first byte is i0, and each later byte adds the next
     * encodedBytes entry, starting at index i1.
     */
    private static final String decodeString(int b, int b2, int b3) {
        int len = 1 - b2 * 2;
        int i = 0;
        byte[] buf = new byte[len];
        int i0 = b3 * 3 + 50;
        int i1 = 4 - b * 2;
        if (encodedBytes == null) {
            i1++;
            i0 += len;
        }

        while(true) {
            buf[i++] = (byte) i0;
            if (i == len) {
                break;
            }

            i0 += encodedBytes[i1];
            i1++;
        }

        // The hibyte constructor with 0 maps each byte to the char of the same unsigned value, so
        // no charset is involved.
        return new String(buf, 0);
    }

    private static int decodeOffset = 246;
    private static final byte[] encodedBytes = {63, -128, -11, 83};
}
