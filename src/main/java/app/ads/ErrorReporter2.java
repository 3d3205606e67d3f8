/*
 * Stores each reported client error locally and uploads the stored batch later. The singleton is
 * first built through getInstance, and its constructor subscribes it to response codes 1049 and
 * 2111. register makes it the ErrorReporter listener. An error goes from onError to a stored
 * record. When the caller asks for immediate handling, sendReportsIfPossible checks the
 * preconditions and posts every stored record in one ReportErrorsRequest. A successful 2111
 * response deletes the stored records up to the batch's last timestamp.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;

import com.galvidex.sideline.app.TFApplication;

import java.util.List;

public final class ErrorReporter2 implements RequestListener2, ErrorReporter.ErrorListener {

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    public static ErrorReporter2 instance;
    private String sessionKey;

    public static ErrorReporter2 getInstance() {
        if (instance == null) {
            instance = new ErrorReporter2();
        }

        return instance;
    }

    private ErrorReporter2() {
        // The session key is read once here, so every record built in onError carries this same
        // key.
        sessionKey = TFApplication.getInstance2().getSessionKey();
        RequestService2.getInstance().addListener(1049, this);
        RequestService2.getInstance().addListener(2111, this);
    }

    // when called, registers as the error listener.
    public void register() {
        ErrorReporter.getInstance().setListener(this);
    }

    private void saveAndMaybeSend(ChatThread error, boolean doSend) {
        ContactDatabase.insertRecord(error);

        if (doSend) {
            sendReportsIfPossible();
        }
    }

    /**
     * Three conditions must all hold before sending: reporting is enabled, a network is connected,
     * and the backlog is large or old. Otherwise only the first failing reason is logged.
     */
    public void sendReportsIfPossible() {
        AccountManagerHolder accountManager = AccountManagerHolder.getInstance4();

        boolean enabled = accountManager.isErrorReportingEnabled();
        boolean networkConnected = AppUtils.isAnyNetworkConnected();
        // The count check is strict: 21 pending records qualify, 20 do not unless the first record
        // is more than a day old.
        boolean oldEnough = ContactDatabase.countPendingItems() > 20 || hasOldReports();

        if (enabled && networkConnected && oldEnough) {
            // actually send error reports
            sendAllReports();

            FileLogger.getInstance().info("Error reports being sent...");
        } else {
            // don't send yet
            String reason;
            if (!enabled) {
                reason = "error reporting disabled";
            } else if (!networkConnected) {
                reason = "has NO data connection";
            } else {
                reason = "not old enough or not too many.";
            }

            FileLogger.getInstance().info("Error reports cannot be sent: reason =  " + reason);
        }
    }

    // error reports should be sent if they are old enough.
    private boolean hasOldReports() {
        ChatThread firstRecord = ContactDatabase.getFirstRecord();
        if (firstRecord != null) {
            // The thread id holds the creation time in milliseconds set by onError. For example, a
            // record stored 25 hours ago gives 90,000,000 ms, which exceeds 86,400,000 ms.
            long diff = System.currentTimeMillis() - firstRecord.getThreadId();
            long oneDay = 1000l * 60l * 60l * 24l;
            return diff > oneDay;
        }

        return false;
    }
    private void sendAllReports() {
        List<ChatThread> records = ContactDatabase.listAllAccounts();

        // An empty store sends no request.
        if (records.size() > 0) {
            new ReportErrorsRequest(records).startWithListener(this);
        }
    }

    // when client errors are reported, they are stored in the local client
    // database.
    @Override
    public void onError(Throwable throwable, String message, String activity, String fragment, boolean immediate) {
        String exceptionName = (throwable != null) ? throwable.getClass().getName() : "";
        String exceptionDescription = (throwable != null) ? throwable.toString() : "";
        // A blank fragment is replaced by the stack trace text, or by a fixed message when there
        // is no throwable.
        activity = !TextUtils.isEmpty(activity) ? activity : "none";

        if (TextUtils.isEmpty(fragment)) {
            if (throwable != null) {
                fragment = stackTraceToString(throwable.getStackTrace());
            } else {
                fragment = "client exception, null throwable";
            }
        }

        // The current time is the first constructor argument, which hasOldReports and
        // deleteOlderThan later rely on.
        saveAndMaybeSend(new ChatThread(System.currentTimeMillis(), exceptionName, exceptionDescription, message, activity, fragment, sessionKey), immediate);
    }


    @Override
    public void onRequestCompleted(Task2 request, Message response) {
        switch (response.what) {
            // re-check whether pending reports can be sent now
            case 1049:
                sendReportsIfPossible();
                break;

            // the reports were sent, so the local client db can delete the
            // stored reports up to the last one in the request
            case 2111:
                // An error response deletes nothing, so the same records are sent again on the
                // next attempt.
                if (!MessageCodes.isErrorMessage(response)) {
                    ReportErrorsRequest.ReportErrorsResult result = (ReportErrorsRequest.ReportErrorsResult) response.obj;
                    ContactDatabase.deleteOlderThan(result.getLastErrorTimestamp());
                }
                break;
        }
    }

    /**
     * make a string from stack trace
     */
    private String stackTraceToString(StackTraceElement[] stackTrace) {
        // A null trace yields an empty string. Each frame is followed by the platform line
        // separator.
        String str = "";
        String newLine = System.getProperty("line.separator");
        if (stackTrace != null) {
            for (StackTraceElement element : stackTrace) {
                str += element.toString() + newLine;
            }
        }
        return str;
    }
}
