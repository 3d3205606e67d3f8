/*
 * Dialog click handler that sends the additional registration form values with the configured
 * country code, then refreshes the phone account. Both requests start one after the other for
 * whichever button this listener is attached to, because which is ignored.
 */
package app.ads;

import android.content.DialogInterface;

import com.galvidex.sideline.activities.AdditionalRegistration;

public class AdditionalRegistrationDialogListener implements DialogInterface.OnClickListener {
    final AdditionalRegistration registration;

    public AdditionalRegistrationDialogListener(AdditionalRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void onClick(DialogInterface result, int which) {
        // The values typed into the form go to the server (RegistrationFieldsRequest2, 2118).
        new RegistrationFieldsRequest2(AdditionalRegistrationManager.getInstance().getValues(),
                AbstractServiceHandler.getInstance().getConfig().getCountryCode()).start();
        // The account request is set to alert on network errors; the registration request above is
        // started without that setting.
        PhoneAccountRequest request = new PhoneAccountRequest();
        request.setAlertOnNetworkError(true);
        request.start();
    }
}
