package app.ads;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.net.ApiSecret;
import com.galvidex.sideline.app.TFApplication;

@ApiSecret(key = "YOUR_API_CLIENT_KEY")
public class PushRegistrar {

    //---------- VARIABLES ----------
    protected static PushRegistrar instance;

    public boolean registering;

    protected PushRegistrar() {

    }

    public static PushRegistrar getInstance() {
        if (instance == null) {
            instance = new PushRegistrar();
        }
        return instance;
    }

    public boolean register(String source) {
        if (!registering) {
            if (DeviceSettings2.getInstance().getGoogleAccountName() != null 
                    && TextUtils.isEmpty(AccountManagerHolder.getInstance4().getGcmRegistrationId())) {

                Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
                // Service intents must name their package since API 21: the GCM service's.
                registrationIntent.setPackage("com.google.android.gsf");
                registrationIntent.putExtra("app", PendingIntent.getBroadcast(PingerApplication.getInstance(), 0, new Intent(), 0));
                String senderId = "";
                switch (BuildSkuManager.getInstance().getBuildSku()) {
                case TFA:
                    senderId = "YOUR_TFA_SENDER_ID";
                    break;
                case TFVA:
                    senderId = "YOUR_TFVA_SENDER_ID";
                    break;
                case PPA:
                    senderId = "YOUR_PPA_SENDER_ID";
                    break;
                case SL:
                    senderId = "YOUR_SL_SENDER_ID";
                    break;
                default:
                    Preconditions.check(false, "Unknown sku type");
                    break;
                }
                registrationIntent.putExtra("sender", senderId);
                PingerApplication.getInstance().startService(registrationIntent);
                registering = true;
                AnalyticsEvents.logGcmRegister(source);
                FileLogger.getInstance().info("GCM: Registration Request Sent");
                return true;

            }
        }
        return false;
    }


    public void clearPending() {
        registering = false;
    }

    private static final long GCM_REGISTER_THRESHOLD = 1000l * 60 * 60 * 24 * 7; // a week

    public void sendReminder(boolean userInitiated) {
        if ((userInitiated || AccountManagerHolder.getInstance4().getLastRegisteredGcm() < System.currentTimeMillis() - GCM_REGISTER_THRESHOLD)) {
            AccountManagerHolder.getInstance4().setForcedEndCall(false);
            AccountManagerHolder.getInstance4().replaceGcmRegistrationId(userInitiated ? "Support Screen" : "Missing Notification");
            // 0 means Play Services are available
            if (PlayServicesChecker.checkAvailability(TFApplication.getInstance2().getApplicationContext()) == 0) {
                getInstance().register(userInitiated ? "Support Screen" : "Missing Notification");
            }
        }
    }

    public void sendDefaultReminder() {
        sendReminder(false);
    }

}
