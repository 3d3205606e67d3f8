/*
 * A Runnable that shows its text as a long toast using the application context. BillingManager
 * posts it to the main handler when purchase verification fails.
 */
package app.ads;

import android.widget.Toast;

import com.galvidex.sideline.app.TFApplication;

class ShowErrorToast implements Runnable {
    final BillingManager owner;
    final String message;

    ShowErrorToast(BillingManager owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    public void run() {
        Toast.makeText(TFApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
    }
}
