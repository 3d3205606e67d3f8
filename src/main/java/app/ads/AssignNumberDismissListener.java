/*
 * When the number-assignment dialog closes, marks the screen dismissed, redraws it and starts a
 * fresh nearby-number request chosen by SKU. NON_SYM searches near the registered number when one
 * exists, or else near the device location; SYM searches with no arguments.
 */
package app.ads;

import android.content.DialogInterface;

import com.galvidex.common.location.PingerLocationManager;
import com.galvidex.sideline.activities.AssignNumber;

public class AssignNumberDismissListener implements DialogInterface.OnDismissListener {
    final AssignNumber number;

    public AssignNumberDismissListener(AssignNumber number) {
        this.number = number;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        AssignNumber.setDismissed(number, true);
        number.updateDisplay();

        // For a SKU other than these two, no new request is set before the start call below.
        switch (SkuManager.getInstance().getSku()) {
            case NON_SYM:
                if (TextFreeService.getInstance().getState().getRegisteredNumber() != null) {
                    AssignNumber.setRequest(number, new NearbyPhoneNumbersRequest(
                            TextFreeService.getInstance().getState().getRegisteredNumber(),
                            AssignNumber.getLocation(number)));
                    // Leaving here skips the device-location fallback once a registered number was
                    // used.
                    break;
                }
                AssignNumber.setRequest(number, new NearbyPhoneNumbersRequest(PingerLocationManager.getInstance().getLocation()));
                break;

            case SYM:
                AssignNumber.setRequest(number, new NearbyPhoneNumbersRequest());
                break;
        }

        AssignNumber.getRequest(number).start();
    }
}
