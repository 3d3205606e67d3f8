/*
 * Base for requests that register the device's push token. It fixes HTTPS and POST and builds a
 * JSON body that describes the device; subclasses extend that body by calling
 * super.buildCallerTrace and adding their own keys. Each subclass supplies its own authorisation
 * level.
 */
package app.ads;

import android.os.Build;
import android.text.TextUtils;

import com.galvidex.sideline.app.TFApplication;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DeviceRegistrationRequest extends ApiRequest {

    protected DeviceRegistrationRequest(int id, String path) {
        super(id, path);

        Assertions.check(BuildFlags.DEBUG && !TextUtils.isEmpty(AccountManagerHolder.getInstance4().getGcmRegistrationId()), "Cannot perform request without GCM token");
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        // Every value is read when the body is built, not when the request is constructed, so the
        // token and device id stored at send time are the ones that go out.
        JSONObject jsonParams = new JSONObject();

        jsonParams.put("notificationToken", AccountManagerHolder.getInstance4().getGcmRegistrationId());
        jsonParams.put("udid", AccountManagerHolder.getInstance4().getDeviceId2());
        jsonParams.put("version", TFApplication.getInstance().getVersionName());
        jsonParams.put("versionOS", Build.VERSION.RELEASE);
        jsonParams.put("deviceType", PhoneUtils.getDeviceType());
        jsonParams.put("deviceVersion", Build.DEVICE);

        return jsonParams;
    }
}
