/*
 * Saves a list of purchases to the contact database on a background AsyncTask thread.
 * BillingManager starts it after inventory queries and successful consumes.
 */
package app.ads;

import android.os.AsyncTask;

import java.util.List;

class ConsumePurchasesTask extends AsyncTask<Void, Void, Void> {
    final BillingManager owner;
    final List purchases;

    ConsumePurchasesTask(BillingManager owner, List purchases) {
        this.owner = owner;
        this.purchases = purchases;
    }

    @Override
    protected Void doInBackground(Void... args) {
        // The background work is delegated here. The arguments are ignored, the list comes from
        // the constructor, and the result is always null.
        return runConsume(args);
    }

    protected Void runConsume(Void... args) {
        ContactDatabase.savePurchases(purchases);
        return null;
    }
}
