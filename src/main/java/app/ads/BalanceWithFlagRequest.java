/*
 * Balance request under id 2097 sent as an HTTPS GET. markForced sets a flag that
 * BalanceResult.isForced reports back to listeners.
 */
package app.ads;

import org.json.JSONObject;

public class BalanceWithFlagRequest extends BalanceRequest {
    /**
     * Defaults to false until markForced is called.
     */
    boolean forced;

    public BalanceWithFlagRequest() {
        super(2097);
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
        return "GET";
    }

    @Override
    protected JSONObject buildCallerTrace() {
        return null;
    }

    public void markForced() {
        this.forced = true;
    }

    @Override
    protected boolean isForced() {
        return this.forced;
    }
}
