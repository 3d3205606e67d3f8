/*
 * Base for requests to /voice/balance. handleResult reads the balance and calling credit and hands
 * them to createResult, which subclasses override to return richer result types. isForced lets a
 * subclass flag its result, and the result reads that flag back from its outer request.
 */
package app.ads;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BalanceRequest extends ApiRequest {
    protected BalanceRequest(int requestId) {
        super(requestId, "/voice/balance");
    }

    @Override
    protected void handleResult(JSONObject object, Message message) throws JSONException {
        // getInt throws JSONException if balance is missing; callingCreditBalance defaults to 0
        // and is read as an int, so 2.5 arrives as 2.0.
        message.obj = createResult(object.getInt("balance"), object.optInt("callingCreditBalance", 0));
    }

    protected BalanceResult createResult(int balance, float callingCredit) {
        return new BalanceResult(balance, callingCredit);
    }

    protected boolean isForced() {
        return false;
    }

    public class BalanceResult extends RequestRef<BalanceRequest> {
        private int balance;
        private float callingCredit;

        public BalanceResult(int balance, float callingCredit) {
            super();
            this.balance = balance;
            this.callingCredit = callingCredit;
        }

        public int getBalance() {
            return this.balance;
        }

        public boolean isForced() {
            // Delegates to the outer request, so the result reflects the request's flag at the
            // time it is asked.
            return BalanceRequest.this.isForced();
        }

        public float getCallingCredit() {
            return this.callingCredit;
        }
    }
}
