/*
 * Holds the calling-credit balance and the current communication-costs plan in one process-wide
 * instance, each guarded by its own lock object. The constructor seeds both from
 * AccountManagerHolder, starts a CommunicationCostsRequest when no plan is stored, and listens for
 * message 2120 so onRequestCompleted can store the result and publish it through setCurrentPlan.
 * setBalance writes through to AccountManagerHolder and broadcasts 2121, plus 2126 when the
 * balance drops from above 100 to 100 or below; setCurrentPlan broadcasts 2122. destroyInstance
 * unregisters the listener and drops the instance, so the next getInstance rebuilds it from stored
 * values.
 */
package app.ads;

import android.content.Context;
import android.os.Message;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.TFApplication;

import java.util.ArrayList;
import java.util.List;

public final class PointsManager implements RequestListener2 {
    private static PointsManager instance = null;
    private float balance;
    private Object balanceLock;
    private CommunicationCostsRequest.CommunicationCosts currentPlan;
    private CommunicationCostsRequest.CommunicationCosts defaultPlans;
    private Object planLock;

    public static synchronized PointsManager getInstance() {
        Preconditions.checkCondition(BuildFlags.enabled && SkuManager.getInstance().getSku() == SkuManager.Sku.SYM, "You shall not pass! You have no business here if you are not symmetry!");
        if (instance == null) {
            instance = new PointsManager();
        }
        return instance;
    }

    private PointsManager() {
        FileLogger.getInstance().info("PointsManager new instance created!");
        this.balanceLock = new Object();
        this.planLock = new Object();
        // Starting values come from stored account data; the plan stays null until storage or the
        // request supplies one, so getCurrentPlan can return null before the reply arrives.
        this.balance = AccountManagerHolder.getInstance4().getCallingCreditBalance();
        this.currentPlan = AccountManagerHolder.getInstance4().getParsedCommunicationCosts();
        if (this.currentPlan == null) {
            new CommunicationCostsRequest(AccountManagerHolder.getInstance4().getSelectedCc()).start();
        }
        // Registering here lets the reply to the request started above reach onRequestCompleted.
        RequestService2.getInstance().addListener(2120, this);
    }

    public float getBalance() {
        float f;
        synchronized (this.balanceLock) {
            Preconditions.checkCondition(BuildFlags.enabled && this.balance >= 0.0f, "DO NOT ALLOW getting this value if no valid value was returned by server.");
            f = this.balance;
        }
        return f;
    }

    public void setBalance(float newValue) {
        synchronized (this.balanceLock) {
            Preconditions.checkCondition(BuildFlags.enabled && newValue >= 0.0f, "Cannot set balance to a negative value");
            FileLogger.getInstance().info("PointsManager: Settings new points: " + newValue);
            float oldValue = this.balance;
            this.balance = newValue;
            AccountManagerHolder.getInstance4().setCallingCreditBalance(newValue);
            RequestService2.getInstance().sendWhat(2121);
            // Only a downward crossing sends 2126: going from 120 to 95 or from 101 to 100 sends
            // it, while 100 to 90 and 95 to 120 do not.
            if (oldValue > 100.0f && newValue <= 100.0f) {
                FileLogger.getInstance().info("PointsManager: Falling under 100 minutes: show dialog!");
                RequestService2.getInstance().sendWhat(2126);
            }
        }
    }

    public CommunicationCostsRequest.CommunicationCosts getCurrentPlan() {
        CommunicationCostsRequest.CommunicationCosts communicationCosts;
        synchronized (this.planLock) {
            communicationCosts = this.currentPlan;
        }
        return communicationCosts;
    }

    private void setCurrentPlan(CommunicationCostsRequest.CommunicationCosts data) {
        synchronized (this.planLock) {
            this.currentPlan = data;
            RequestService2.getInstance().sendWhat(2122);
        }
    }

    public CommunicationCostsRequest.CommunicationCosts getDefaultPlans() {
        // Built from localized labels on the first call and reused afterwards; it is kept apart
        // from currentPlan and is never assigned to it.
        if (this.defaultPlans == null) {
            Context context = TFApplication.getInstance2().getApplicationContext();
            List<NameCount> recentMinsList = new ArrayList<>();
            recentMinsList.add(new NameCount(context.getString(R.string.landline), 40));
            recentMinsList.add(new NameCount(context.getString(R.string.mobile), 100));
            this.defaultPlans = new CommunicationCostsRequest.CommunicationCosts(10, 10, 40, recentMinsList, null);
        }
        return this.defaultPlans;
    }

    @Override
    public void onRequestCompleted(Task2 task, Message data) {
        switch (data.what) {
            case 2120:
                if (!MessageCodes.isErrorMessage(data)) {
                    CommunicationCostsRequest.CommunicationCosts plan = (CommunicationCostsRequest.CommunicationCosts) data.obj;
                    // The raw JSON is handed to AccountManagerHolder before the plan is published;
                    // error replies fall through to the return below and leave the current plan as
                    // it was.
                    AccountManagerHolder.getInstance4().setCommunicationCosts(plan.getRawJson().toString());
                    setCurrentPlan(plan);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            FileLogger.getInstance().info("PointsManager instance destroyed!");
            // Removing the listener stops the request service from calling back into the discarded
            // instance.
            RequestService2.getInstance().removeListenerEverywhere(instance);
            instance = null;
        }
    }
}
