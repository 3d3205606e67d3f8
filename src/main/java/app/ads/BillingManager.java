package app.ads;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.TFApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.json.JSONException;

/**
 * Manages in-app billing setup, inventory queries and purchase syncing.
 */
public class BillingManager implements RequestListener2, IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener {

    private static BillingManager instance;

    private boolean setupSuccessful;
    private boolean setupInProgress;

    private boolean queryInProgress;
    private boolean inventoryQueried;

    private boolean syncRequested;

    private IabHelper helper;
    private SyncThread syncThread;

    private IabHelper.OnIabSetupFinishedListener setupFinishedListener;
    private IabHelper.QueryInventoryFinishedListener queryListener;

    private Inventory inventory;

    private Object syncLock = new Object();
    private Object setupLock = new Object();

    private AccountsListener accountsListener;

    private BillingManager() {
        // The switch in onRequestCompleted handles exactly these two request codes, so a new code
        // has to be registered here and handled there.
        RequestService2.getInstance().addListenerWithPriority(2099, this, Integer.MIN_VALUE);
        RequestService2.getInstance().addListenerWithPriority(3020, this, Integer.MIN_VALUE);

        helper = new IabHelper(TFApplication.getInstance2().getApplicationContext(), null, false);
        helper.enableDebugLogging(false);

        // Setup starts from the constructor, so the first getInstance call starts billing setup.
        // The result arrives in onIabSetupFinished.
        startSetup();
    }

    /**
     * Synchronized so that concurrent first calls still build only one instance. AccountsListener
     * also reaches the manager through here.
     */
    public static synchronized BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }

        return instance;
    }

    public void startSetup() {
        initSetup(this);
    }

    /**
     * Called to start the billing setup.
     *
     * @param listener The callback that will be executed once the setup has finished.
     */
    public void initSetup(IabHelper.OnIabSetupFinishedListener listener) {
        synchronized (setupLock) {
            // if in progress, don't start another setup
            if (setupInProgress) {
                return;
            }

            // we should only get into here if setup has not yet succeeded
            Assertions.check(BuildFlags.DEBUG && !setupSuccessful, "Don't call this method if alredy initilized");

            // Storing this as the forward target would make onIabSetupFinished call itself without
            // end.
            if (listener != this) {
                // the setup result will also be forwarded to this listener
                setupFinishedListener = listener;
            }

            // Set under setupLock before the helper call, so a concurrent caller returns early.
            // Both outcomes in onIabSetupFinished clear it.
            setupInProgress = true;
        }

        // Called outside setupLock, so the setup callback can take that lock without waiting on
        // this thread.
        helper.startSetup(this);
    }

    /**
     * Called to start the query inventory call.
     *
     * @param listener A listener to be used for the response of the query
     *                 inventory. Once retrieved, further needed in app billing methods
     *                 may be called
     */
    public synchronized void queryInventory(IabHelper.QueryInventoryFinishedListener listener) {
        synchronized (setupLock) {
            // if in progress, don't start another query
            if (queryInProgress) {
                return;
            }

            // Reset so that isInventoryQueried and syncPurchases see false until this query
            // succeeds.
            inventoryQueried = false;
            queryInProgress = true;

            // Storing this would make onQueryInventoryFinished forward to itself without end. An
            // earlier listener stays in place when this is passed.
            if (listener != this) {
                // we've set this to listen, but the response is also forwarded to someone else
                queryListener = listener;
            }
        }

        // Every catalog product id is queried. An empty catalog gives an empty id list.
        List<BaseProduct> products = ProductCatalog.getProducts();

        List<String> forQuery = new ArrayList<String>();

        for (BaseProduct p : products) {
            forQuery.add(p.getProductId());
        }

        // call query and it will respond via onQueryInventoryFinished
        helper.queryInventoryAsync(true, forQuery, this);
    }

    @Override
    public synchronized void onIabSetupFinished(IabResult result) {
        if (!result.isSuccess()) {
            FileLogger.getInstance().log(Level.WARNING, "There was a problem starting the in app billing: " + result);
            synchronized (setupLock) {
                setupInProgress = false;

                // retry the setup once the accounts change
                if (accountsListener == null) {
                    // The null check keeps repeated setup failures from registering more than one
                    // listener.
                    accountsListener = new AccountsListener();
                    // With the last argument true, the listener is called once right away as well
                    // as on later account changes, so a retry can start at once.
                    AccountManager.get(TFApplication.getInstance2().getApplicationContext()).addOnAccountsUpdatedListener(accountsListener, null, true);
                }
            }
        } else {
            synchronized (setupLock) {
                if (accountsListener != null) {
                    AccountManager.get(TFApplication.getInstance2().getApplicationContext()).removeOnAccountsUpdatedListener(accountsListener);
                }

                FileLogger.getInstance().log(Level.INFO, "Setup successful. Querying inventory.");
                // Set before queryInventory runs, so a sync cannot start until the query also
                // succeeds.
                setupSuccessful = true;
                setupInProgress = false;
            }

            // Every successful setup caches the inventory. A listener stored by an earlier query
            // call still gets this result.
            this.queryInventory(this); // cache all our products
        }

        // even if we couldn't set up, report that we've completed setting up
        if (setupFinishedListener != null) {
            // Called on success and on failure, outside setupLock.
            setupFinishedListener.onIabSetupFinished(result);
        }
    }

    @Override
    public synchronized void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        if (result.isFailure()) {
            FileLogger.getInstance().log(Level.WARNING, "Failed to query inventory: " + result);

            synchronized (setupLock) {
                queryInProgress = false;
                // After a failure getInventory returns null. inventoryQueried stays false from
                // queryInventory.
                this.inventory = null;
            }
        } else {
            FileLogger.getInstance().log(Level.INFO,  "Query inventory was successful.");
            FileLogger.getInstance().log(Level.INFO,  "Purchases to save = " + TextUtils.join(", ", inventory.getAllPurchases()));

            synchronized (setupLock) {
                // The inventory and both flags change together under setupLock.
                this.inventory = inventory;
                queryInProgress = false;
                inventoryQueried = true;
            }

            if (!inventory.getAllPurchases().isEmpty()) {
                // Purchases found in the inventory are saved in the background once the inventory
                // is published above, so the sync that the save starts finds it queried.
                this.consumePurchases(inventory.getAllPurchases()); // Save any previously unsaved purchases
            }
        }

        // even if another purchase hasn't been found, report that we've completed query
        if (queryListener != null) {
            queryListener.onQueryInventoryFinished(result, inventory);
        }
    }

    @Override
    public void onConsumeFinished(IabResult success, ConversationUpdate purchase) {
        // Only a successful consume with a purchase is saved. Failures are dropped here.
        if (success.isSuccess() && purchase != null) {
            consumePurchases(Collections.singletonList(purchase));
        }
    }

    private void consumePurchases(List<ConversationUpdate> purchases) {
        PhoneUtils.executeTask(new ConsumePurchasesTask(this, purchases), new Void[0]);
    }

    @Override
    public void onRequestCompleted(Task2 iRequest, Message message) {
        switch (message.what) {
            case 2099:
                if (MessageCodes.isErrorMessage(message)) {
                    InAppPurchaseVerifyRequest request = (InAppPurchaseVerifyRequest) iRequest;
                    ConversationUpdate receipt = request.getReceipt();

                    // A failed sandboxed check is sent again as a new request built with false as
                    // the last argument. If that one fails, it comes back into the else branch.
                    if (request.isSandboxed()) {
                        InAppPurchaseVerifyRequest prodRequest = new InAppPurchaseVerifyRequest(receipt, request.getCallback(), false);
                        prodRequest.start();
                    } else {
                        int stringId = -1;
                        int additionalNumber = -1;

                        // Only error codes -2, -3 and -6 show a message. Other codes show nothing.
                        switch (message.arg1) {
                            case -2:
                            case -3:
                            case -6:
                                switch (receipt.getPurchaseState()) {
                                    case 1:
                                        // Case 1 has no break, so after recording order state 2 it
                                        // also runs the case 2 steps.
                                        ContactDatabase.updateOrderState(receipt.getOrderId(), (byte)2);
                                    case 2:
                                        Assertions.check(BuildFlags.DEBUG && receipt.getSku() != null, "no sku found....: signed data: " + receipt.getSignedData());
                                        BaseProduct product = ProductCatalog.findProduct(receipt.getSku());
                                        if (product instanceof MinuteProduct) {
                                            stringId = R.string.purchase_state_failed_minutes;
                                            additionalNumber = ((MinuteProduct) product).getMinutes();
                                        }
                                        break;
                                }

                                Assertions.check(BuildFlags.DEBUG && stringId != -1 && additionalNumber != -1, "messageId or count is -1");
                                String purchaseFailedText = TFApplication.getAppContext().getString(stringId);
                                // The toast is posted to the main handler because Toast must be
                                // shown from a looper thread.
                                TFApplication.getInstance2().getMainHandler().post(new ShowErrorToast(this, purchaseFailedText));
                                break;
                        }
                    }
                } else {
                    InAppPurchaseVerifyRequest.InAppPurchaseResult purchaseResult = (InAppPurchaseVerifyRequest.InAppPurchaseResult) message.obj;
                    ConversationUpdate receipt = purchaseResult.getReceipt();
                    // State 4 is written before consumeStoredPurchases reads all state-4 rows, so
                    // this receipt is consumed in the same pass.
                    ContactDatabase.updateOrderState(purchaseResult.getReceipt().getOrderId(), (byte)4);
                    this.consumeStoredPurchases(); // Consume the purchases whose approval was received

                    Assertions.check(BuildFlags.DEBUG && receipt.getSku() != null, "no sku found....: signed data: " + receipt.getSignedData());
                    BaseProduct product = ProductCatalog.findProduct(receipt.getSku());

                    int stringId = -1;
                    int numOfMinutes = -1;

                    if (product instanceof MinuteProduct) {
                        numOfMinutes = ((MinuteProduct) product).getMinutes();

                        // Set string id to singular
                        if (numOfMinutes == 1) {
                            stringId = R.string.purchase_state_new_minute;
                        }

                        // Set string id to plural
                        else {
                            stringId = R.string.purchase_state_new_minutes;
                        }
                    }

                    // Show toast on main thread
                    Assertions.check(BuildFlags.DEBUG && stringId != -1 && numOfMinutes != -1, "messageId or count is -1");
                    // The format arguments are the minute count and the brand name. For example, 1
                    // minute picks the singular string.
                    String text = TFApplication.getAppContext().getString(stringId, numOfMinutes, TFApplication.getAppContext().getString(R.string.brand_name));
                    TFApplication.getInstance2().getMainHandler().post(new ShowPurchaseToast(this, text));
                }

                break;
            case 3020:
                syncPurchases();
                break;
        }
    }

    public boolean isSetupSuccessful() {
        return setupSuccessful;
    }

    public boolean isInventoryQueried() {
        return inventoryQueried;
    }

    public boolean isSetupInProgress() {
        return setupInProgress;
    }

    public IabHelper getHelper() {
        return helper;
    }

    /**
     * Cached inventory from the last successful query. This may be null if never queried.
     * To determine if an inventory has been queried, use {@link #isInventoryQueried()}
     *
     * @return The last cached inventory
     */
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * At most one SyncThread runs at a time. Calls that arrive while it runs collapse into one
     * follow-up run. A call made before setup and the inventory query succeed does nothing and is
     * not remembered.
     */
    public void syncPurchases() {
        FileLogger.getInstance().log(Level.INFO,  "sync()");
        synchronized (syncLock) {
            if (syncThread == null) {
                if (!setupSuccessful || !inventoryQueried) {
                    return;
                }
                syncThread = new SyncThread();
                syncThread.start();
            } else {
                syncRequested = true; //someone else requested a sync update while we were running. start a new one when this completes.
            }
        }
    }

    /**
     * Sends a verify request for every stored order in state 3, using SKU details from the cached
     * inventory.
     */
    class SyncThread extends Thread {

        private SyncThread() {
        }

        @Override
        public void run() {
            Cursor c = null;

            try {
                c = ContactDatabase.queryByState((byte) 3);

                while (c.moveToNext()) {
                    ConversationUpdate up = new ConversationUpdate("inapp", c.getString(1),
                            c.getString(2),
                            (byte) c.getInt(2));
                    InAppPurchaseVerifyRequest request = new InAppPurchaseVerifyRequest(
                            up, inventory.getSkuDetails(up.getSku()));
                    request.start();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed and syncThread cleared on every exit, including exceptions,
                // so a failed run does not block later syncs.
                DbUtils2.closeQuietly(c);
                synchronized (syncLock) {
                    syncThread = null;

                    //someone else requested a sync update while we were running.  start a new one now that this is completed.
                    if (syncRequested) {
                        syncRequested = false;
                        // This thread already holds syncLock, and Java monitors are reentrant, so
                        // this call does not deadlock. It starts a new thread.
                        syncPurchases();
                    }
                }
            }
        }
    }

    /**
     * Consumes every order in state 4 and moves it to 8. A row whose consume throws is logged and
     * keeps state 4, so a later pass picks it up again.
     */
    private void consumeStoredPurchases() {
        Cursor c = null;

        try {
            c = ContactDatabase.queryByState((byte) 4);

            while (c.moveToNext()) {
                try {
                    helper.consume( new ConversationUpdate("inapp",
                            c.getString(1),
                            c.getString(2),
                            (byte)c.getInt(2)));
                    // Reached only when consume returned without throwing.
                    ContactDatabase.updateOrderState(c.getString(0), (byte) 8);
                } catch (IabException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            DbUtils2.closeQuietly(c);
        }
    }

    /**
     * Restarts setup on account changes, but only while setup has neither succeeded nor is
     * running.
     */
    class AccountsListener implements OnAccountsUpdateListener {

        private AccountsListener() {
        }

        @Override
        public void onAccountsUpdated(Account[] accounts) {
            BillingManager mgr = BillingManager.getInstance();

            if (!mgr.isSetupSuccessful() && !mgr.isSetupInProgress()) {
                mgr.startSetup();
            }
        }
    }
}
