/*
 * A Runnable that BillingManager posts to the main handler after a verified purchase, to show its
 * text as a toast.
 */
package app.ads;

import android.widget.Toast;

import com.galvidex.sideline.app.TFApplication;

class ShowPurchaseToast implements Runnable {
    final BillingManager owner;
    final String message;

    ShowPurchaseToast(BillingManager owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    public void run() {
        // The literal 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(TFApplication.getAppContext(), message, 1).show();
    }
}
