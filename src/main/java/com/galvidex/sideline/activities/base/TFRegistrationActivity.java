package com.galvidex.sideline.activities.base;

import java.util.HashSet;
import java.util.Set;

/**
 * Base of the account creation screen: a failed registration request (1047) or username and
 * password request (1016) can be sent again once, silently, before the error is shown.
 */
public abstract class TFRegistrationActivity extends TFActivity {

    private Set<Integer> retried = new HashSet<Integer>();

    protected boolean hasRetried(int what) {
        return retried.contains(what);
    }

    protected void retryRequest(int what) {
        retried.add(what);
        switch (what) {
            case 1047:
                retryCreateAccount();
                break;
            case 1016:
                retryAccountCreation();
                break;
            default:
                break;
        }
    }

    protected void clearRetry(int what) {
        retried.remove(what);
    }

    protected abstract void retryCreateAccount();

    protected abstract void retryAccountCreation();
}
