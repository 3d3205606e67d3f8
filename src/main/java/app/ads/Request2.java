package app.ads;

import android.os.Message;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Represents a request executed by the request service
 */
public abstract class Request2 implements Comparable, Callable {

    /**
     * getRequest returns the enclosing request cast to R; the cast is unchecked.
     */
    public abstract class RequestRef<R extends Request2> {
        protected RequestRef() {
        }

        public R getRequest() {
            return (R) Request2.this;
        }
    }

    // Error codes used in the Message object
    public static final int ERROR_EXCEPTION = -1; // unknown Error
    public static final int ERROR_IO = -2; // unable to contact server
    public static final int ERROR_RESPONSE_CODE = -4; // not success http request code
    public static final int ERROR_PROCESS = -5; // error occurred after the request was executed successfully
    public static final int ERROR_USER = -6; // error response without result, success or sysError
    public static final int ERROR_SERVER = -7; // sysError field present, or file not found
    /**
     * Not an arg1 code: handleError puts it in arg2 next to ERROR_IO.
     */
    public static final int ERROR_IO_INTERNET = -10; // IOException while the network is available
    public static final int ERROR_CANCELLED = -9; // Request was cancelled

    /* STATE_PENDING ==> The request is about to be scheduled for execution
     * STATE_REQUEST_DELIVERED ==> The request has started processing
     * STATE_EXECUTE_STARTED ==> The request is running, and basically is trying to write the request (some time might pass)
     * STATE_PROCESS_STARTED ==> The request finished writing, and is trying to read a response
     * STATE_EXECUTED ==> The request was executed without error
     * STATE_FINISHED ==> The request is done, and all handlers and listeners were notified
     * STATE_CANCELLED ==> The request was cancelled
     * */
    public static final int STATE_FINISHED = 400;
    public static final int STATE_EXECUTED = 300;
    public static final int STATE_EXECUTE_STARTED = 210;
    public static final int STATE_PROCESS_STARTED = 220;
    public static final int STATE_PENDING = 100;
    public static final int STATE_REQUEST_DELIVERED = 200;
    /**
     * The only negative state; checkCancelled and isActive test for it by equality.
     */
    public static final int STATE_CANCELLED = -100;

    public static final int PRIORITY_MIN = 1;

    protected Request2(int requestType) {
        // Requests built this way report their lifecycle to the shared RequestService.
        this(RequestService.getInstance(), requestType);
    }

    protected Request2(WindowListener listener, int requestType) {
        this.queue = listener;
        this.requestType = requestType;
        // The first request gets id 1.
        this.id = ++idCounter;
        if (isDebug()) {
            AppLogger.getInstance().logDebug(getLogTag(), getClass().getSimpleName() + "(" + requestType + ") / id = " + id);
        }
    }

    private WindowListener queue;
    private int id;
    private int state;
    private int requestType;
    private boolean cancelled;

    protected AppLogger.LogArea getLogTag() {
        return AppLogger.LogArea.BASIC;
    }

    private Integer priority = 0;

    public boolean isDebug() {
        return true;
    }

    public boolean shouldDeliver() {
        return true;
    }

    public int getWhat() {
        return requestType;
    }

    private MessageHandler listener;

    public void setListener(MessageHandler handler) {
        this.listener = handler;
    }

    public int getId() {
        return id;
    }

    /** Return one of STATE_* constants */
    public int getState() {
        return state;
    }

    protected void handleError(Throwable exception, Message message) {
        // FileNotFoundException is an IOException, so it is tested first and maps to ERROR_SERVER
        // instead of ERROR_IO.
        if (exception instanceof IOException) {
            if (exception instanceof FileNotFoundException) {
                message.arg1 = Request2.ERROR_SERVER;
            } else {
                message.arg1 = Request2.ERROR_IO;
                // arg2 is set only when the network is available, which separates an I/O failure
                // with connectivity from one without.
                if (AdUtils.isNetworkAvailable()) {
                    onIoError();
                    message.arg2 = Request2.ERROR_IO_INTERNET;
                }
            }
        } else if (exception instanceof RequestException) {
            message.arg1 = Request2.ERROR_PROCESS;  // error occurred after the request was executed successfully
        } else if (exception instanceof HttpStatusException) {
            message.arg1 = Request2.ERROR_RESPONSE_CODE;  // http request failed
            HttpStatusException ex = (HttpStatusException)exception;
            message.arg2 = ex.getResponseCode();
        } else if (exception instanceof RequestCancelledException) {
            message.arg1 = Request2.ERROR_CANCELLED;
        } else {
            message.arg1 = Request2.ERROR_EXCEPTION;  // error is unknown
        }
        // obj always ends up holding the throwable, replacing any partial result execute left
        // there.
        message.obj = exception;
    }

    protected void deliver(Message message) {
        if (isDebug()) {
            AppLogger.getInstance().logMessage(getLogTag(), message);
        }
        if (listener != null) {
            listener.handleMessage2(this, message);
        }
    }

    protected abstract void execute(Message message) throws Throwable;

    public boolean isCancelled() {
        return cancelled;
    }

    public final Message process() {
        Message message = null;
        try {
            if (queue != null) {
                // onClose registers the request as active and onHide in finally removes it, so
                // RequestService.cancel reaches a request only while process runs.
                queue.onClose(this);
            }
            // For an already cancelled request this throws outside the inner catch: nothing is
            // delivered, the exception leaves process, and onHide still runs.
            setState(STATE_REQUEST_DELIVERED);
            message = Message.obtain();
            message.what = getWhat();
            try {
                execute(message);
                setState(Request2.STATE_EXECUTED);
            } catch (Throwable exception) {
                // Cancellation during execute arrives here as RequestCancelledException and
                // becomes ERROR_CANCELLED.
                handleError(exception, message);
            }
            try {
                // Listener exceptions are logged and swallowed, so process still reaches its state
                // update and return.
                deliver(message);
            } catch (Throwable exception) {
                AppLogger.getInstance().logError(getLogTag(), exception.toString());
            }
            // 0 is the initial state. If the request was cancelled meanwhile, setState throws here
            // after delivery, and the message is not returned.
            if (getState() != 0) {
                setState(STATE_FINISHED);
            }
        } finally {
            if (queue != null) {
                queue.onHide(this);
            }
        }
        return message;
    }

    protected void checkCancelled() {
        if (getState() == STATE_CANCELLED) {
            throw new RequestCancelledException();
        }
    }

    protected void setState(int state) {
        // Every transition checks for cancellation first, so a CANCELLED state never changes
        // through setState.
        checkCancelled();
        this.state = state;
    }

    private static int idCounter = 0;

    @Override
    public int compareTo(Object object) {
        // Orders by ascending priority; a non-Request2 argument throws ClassCastException.
        return comparePriority((Request2) object);
    }

    /** Compares priority of this request with the priority of the request provided */
    public int comparePriority(Request2 request) {
        return priority.compareTo(request.getPriority());
    }

    /** Sets the priority for a request */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Gets the priority of a request, default is 0 */
    public int getPriority() {
        return priority;
    }

    public void start() {
        // PENDING is set before submitting, so a request that is already cancelled throws here and
        // is never queued.
        setState(STATE_PENDING);
        RequestService.getInstance().submit(this);
    }

    public void submitTo(MessageHandler handler) {
        RequestService.getInstance().submit(this, handler);
    }

    public void cancel() {
        if (state != STATE_CANCELLED) {
            // Written directly, bypassing setState. queue.cancel calls back into cancel, and this
            // state check ends that second pass.
            state = STATE_CANCELLED;
            cancelled = true;
            queue.cancel(this);
        }
    }

    /** Checks whether a request is active, a request is active if it's neither finished nor cancelled */
    public boolean isActive() {
        // A request that was never started (state 0) counts as active.
        return state != STATE_CANCELLED && state != STATE_FINISHED;
    }

    @Override
    public Object call() {
        return process();
    }

    protected void onIoError() {

    }

}
