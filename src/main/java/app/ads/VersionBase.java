package app.ads;

import android.content.Context;
import android.net.Uri;

/**
 * Builds a story ad request URL: the server URL with the slot id ("aid"), the SDK version ("v")
 * and the extra parameters ("p").
 */
abstract class VersionBase {
    protected final Context context;
    private String slotId;
    private final StringBuilder params = new StringBuilder();

    VersionBase(Context context) {
        this.context = context;
    }

    protected abstract String getVersion();

    void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    void addParam(String param) {
        params.append("&p=").append(Uri.encode(param));
    }

    String buildUrl(String serverUrl) {
        return serverUrl + (serverUrl.contains("?") ? "&" : "?") + "aid=" + Uri.encode(slotId)
                + "&v=" + Uri.encode(getVersion()) + params;
    }
}
