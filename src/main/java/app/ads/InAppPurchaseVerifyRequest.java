/*
 * Verifies an in-app purchase by POSTing the receipt's signed data and signature, fixed
 * environment, market and version fields, and the amount taken from the callback's amount text.
 * The response is parsed by BalanceRequest.handleResult, which calls the overridden createResult,
 * so listeners get an InAppPurchaseResult that also exposes the receipt.
 */
package app.ads;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseVerifyRequest extends BalanceRequest {
    /**
     * Flag 8 is Pattern.MULTILINE. The pattern takes an optional sign and digits with a dot or
     * comma decimal part, so "$4.99" yields "4.99" and "1,99 €" yields "1,99".
     */
    private static Pattern AMOUNT_PATTERN = Pattern.compile("[-+]?([0-9]*[\\.\\,][0-9]+|[0-9]+)", 8);
    private ConversationUpdate receipt;
    private PurchaseCallback callback;
    private boolean sandboxed;

    public InAppPurchaseVerifyRequest(ConversationUpdate receipt, PurchaseCallback callback) {
        // The two-argument form sets sandboxed to true.
        this(receipt, callback, true);
    }

    public InAppPurchaseVerifyRequest(ConversationUpdate receipt, PurchaseCallback callback, boolean sandboxed) {
        super(2099);
        this.receipt = receipt;
        this.callback = callback;
        this.sandboxed = sandboxed;
    }

    @Override
    protected String getScheme() {
        return "https";
    }

    @Override
    protected int getAuthorisationLevel() {
        return 4;
    }

    @Override
    protected String getRestMethod() {
        return "POST";
    }

    @Override
    protected JSONObject buildCallerTrace() throws JSONException {
        JSONObject object = new JSONObject();
        try {
            JSONObject receiptSet = new JSONObject();
            receiptSet.put("receiptData", this.receipt.getSignedData());
            receiptSet.put("signature", this.receipt.getSignature());
            object.put("inAppPurchaseReceipt", receiptSet);
        } catch (JSONException ex) {
            FileLogger.getInstance().logException(Level.SEVERE, ex);
            // A failure while building the receipt object is logged and rethrown as an unchecked
            // exception without a cause.
            throw new RuntimeException();
        }
        object.put("environment", "prod");
        object.put("marketType", "google");
        object.put("version", "3");
        Matcher matcher = AMOUNT_PATTERN.matcher(this.callback.getAmountText());
        // Only the first number in the text is sent; with no digits, purchaseAmount is left out of
        // the body.
        if (matcher.find()) {
            object.put("purchaseAmount", matcher.group());
        }
        return object;
    }

    public ConversationUpdate getReceipt() {
        return this.receipt;
    }

    public PurchaseCallback getCallback() {
        return this.callback;
    }

    public boolean isSandboxed() {
        return this.sandboxed;
    }

    @Override
    protected BalanceRequest.BalanceResult createResult(int balance, float callingCredit) {
        return new InAppPurchaseResult(balance, callingCredit);
    }

    /**
     * Balance result that also reads the receipt from its outer request.
     */
    public class InAppPurchaseResult extends BalanceRequest.BalanceResult {
        public InAppPurchaseResult(int balance, float callingCredit) {
            super(balance, callingCredit);
        }

        public ConversationUpdate getReceipt() {
            return InAppPurchaseVerifyRequest.this.receipt;
        }
    }
}
