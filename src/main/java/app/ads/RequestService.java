/*
 * Runs requests on a fixed-size thread pool fed by a priority queue and fans their result messages
 * out to listeners. submit makes this service the request's listener unless another is given. When
 * a request finishes, Request2.process calls handleMessage2, which copies the per-type and global
 * listeners under a shared lock and calls them outside it. process also calls onClose and onHide
 * around execution, keeping activeRequests as the set that cancel and cancelAll act on. dispatch
 * wraps a plain Message in a MessageRequest so it travels the same path.
 */
package app.ads;

import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This service is responsible for handling ( executing ) request in a serial manner or ( limited ) parallel.
 * It allows adding, removing, listeners and handle them as well.
 */
public class RequestService implements MessageHandler, WindowListener{

    private Set<Request2> activeRequests;
    private ThreadPoolExecutor executor;
    private final Object lock = new Object();
    private static RequestService instance;

    public RequestService(int threadCount) {
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<Runnable>();
        // Core and maximum pool size are equal and keep-alive is zero, so the pool stays at
        // threadCount threads; queued tasks are ordered by the priority queue.
        executor = new PriorityExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
        activeRequests = new HashSet<Request2>();
    }

    public RequestService() {
        // Four worker threads by default.
        this(4);
    }

    public static RequestService getInstance() {
        // Created lazily on first call with the default thread count.
        if (instance == null) {
            instance = new RequestService();
        }
        return instance;
    }

    public Future<?> submit(Request2 request) {
        return submit(request, this);
    }

    public Future<?> submit(Request2 request, MessageHandler listener) {
        // The listener is set before the task is queued, so it is in place when process delivers
        // the result; it replaces any earlier listener.
        request.setListener(listener);
        return executor.submit(request);
    }

    /** Dispatches a message, the message will be broadcasted to all listeners, this dispatch message is sticky */
    public void dispatch(int messageWhat) {
        dispatch(messageWhat, true);
    }

    /** Dispatches a message with the given sticky flag */
    public void dispatch(int messageWhat, boolean sticky) {
        Message message = new Message();
        message.what = messageWhat;
        dispatch(message, sticky, true);
    }

    /** Dispatches a message, the message will be broadcasted to to all listeners, sticky message */
    public void dispatch(Message message) {
        dispatch(message, true, true);
    }

    /** Dispatches a message, the message will be broadcasted to to all listeners, specified sticky message */
    public void dispatch(Message message, boolean sticky, boolean debug) {
        // MessageRequest.execute copies this message into the one that process delivers, so
        // listeners of its what value receive it like a request result.
        MessageRequest request = new MessageRequest(message, sticky, debug);
        submit(request);
    }

    protected void notifyListeners(List<MessageHandler> listeners, Request2 request, Message message) {
        if (listeners != null) {
            for (MessageHandler listener : listeners) {
                // Each listener's exception is caught and logged, so the remaining listeners still
                // run; a null list, as for a cancelled request, notifies nobody.
                try {
                    if (request.isDebug()) {
                        AppLogger.getInstance().logDebug(AppLogger.LogArea.BASIC, "Dispatching " + message.what + " to " + listener);
                    }
                    listener.handleMessage2(request, message);
                } catch (Exception exception) {
                    AppLogger.getInstance().logError(AppLogger.LogArea.BASIC, exception.toString());
                }
            }
        }
    }

    protected List<MessageHandler> getListeners(Request2 request) {
        // Per-type entries come first in their sorted order, then any global handlers not already
        // in the list. Example: type 5 holding [A, B] with globals {B, C} gives [A, B, C]. A fresh
        // list is returned, so it can be used after the lock is released.
        List<ListenerEntry> listeners = listenersByType.get(request.getWhat());
        List<MessageHandler> result;
        if (listeners != null) {
            result = new ArrayList<MessageHandler>(listeners.size() + globalListeners.size());
            for (ListenerEntry listener : listeners) {
                result.add(listener.handler);
            }
        } else {
            result = new ArrayList<MessageHandler>(globalListeners.size());
        }
        for (MessageHandler global : globalListeners) {
            if (!result.contains(global)) {
                result.add(global);
            }
        }
        return result;
    }

    @Override
    public void handleMessage2(Request2 request, Message message) {
        List<MessageHandler> listeners = null;
        // Only the listener snapshot is taken under the lock; handlers run outside it, so other
        // threads can change listeners while they run.
        synchronized (lock) {
            // Skips a request whose state is CANCELLED or that reports itself cancelled.
            if (request.getState() != Request2.STATE_CANCELLED && !request.isCancelled()) {
                listeners = getListeners(request);
            } else if (request.isDebug()) {
                AppLogger.getInstance().logDebug(AppLogger.LogArea.BASIC, "Request Ignored !");
            }
        }
        notifyListeners(listeners, request, message);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////                      /////////////////////////////////////
    ///////////////////////////////////   MANAGING LISTENERS     ////////////////////////////////////
    /////////////////////////////////////                      /////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////


    static class ListenerEntry implements Comparable<ListenerEntry>, MessageHandler {

        private MessageHandler handler;
        /**
         * Boxed Integer, so comparePriority can delegate to Integer.compareTo.
         */
        private Integer priority;

        @Override
        public int compareTo(ListenerEntry another) {
            return comparePriority(another);
        }

        ListenerEntry(MessageHandler handler, int priority) {
            this.handler = handler;
            this.priority = priority;
        }

        ListenerEntry(MessageHandler handler) {
            this(handler, 0);
        }

        public int comparePriority(ListenerEntry entry) {
            // Ascending, so lower values sort first: entries with priorities 5 and 0 end up
            // ordered 0 then 5.
            return priority.compareTo(entry.priority);
        }

        @Override
        public boolean equals(Object object) {
            if (object instanceof ListenerEntry) {
                ListenerEntry entry = (ListenerEntry) object;
                // Equality looks only at the handler, so contains and remove match an entry
                // whatever its priority.
                return handler.equals(entry.handler);
            }
            return super.equals(object);
        }

        @Override
        public void handleMessage2(Request2 request, Message message) {
            handler.handleMessage2(request, message);
        }

        @Override
        public String toString() {
            return handler.toString();
        }
    }

    private final SparseArray<List<ListenerEntry>> listenersByType = new SparseArray<List<ListenerEntry>>();
    private final Set<MessageHandler> globalListeners = new HashSet<MessageHandler>();

    public void addListener(int type, ListenerEntry listener) {
        synchronized (lock) {
            List<ListenerEntry> listeners = listenersByType.get(type);
            if (listeners == null) {
                listeners = new ArrayList<ListenerEntry>();
                listenersByType.put(type, listeners);
            }
            // A handler already registered for this type is ignored, even with a different
            // priority; otherwise, the list is re-sorted after each add.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
                Collections.sort(listeners);
            }
        }
    }

    public void addListener(int type, MessageHandler listener) {
        addListener(type, new ListenerEntry(listener));
    }

    public void addListener(int type, MessageHandler listener, int priority) {
        addListener(type, new ListenerEntry(listener, priority));
    }

    public void removeListener(MessageHandler listener) {
        removeListener(listener, true);
    }

    public void removeListener(MessageHandler listener, boolean keepGlobalAssignments) {
        ListenerEntry entry = new ListenerEntry(listener);
        synchronized (lock) {
            // When true, the handler is removed from every per-type list; in both cases, it is
            // removed from the global set.
            if (keepGlobalAssignments) {
                for (int i = 0; i < listenersByType.size(); i++) {
                    int key = listenersByType.keyAt(i);
                    listenersByType.get(key).remove(entry);
                }
            }
            globalListeners.remove(listener);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////      CANCELLABLE       //////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onClose(Request2 request) {
        synchronized (lock) {
            // process calls onClose before executing and onHide in its finally block, so this set
            // holds the requests currently inside process.
            activeRequests.add(request);
        }
    }

    @Override
    public void onHide(Request2 request) {
        synchronized (lock) {
            activeRequests.remove(request);
        }
    }

    @Override
    public void cancel(Request2 request) {
        AppLogger.getInstance().logDebug(AppLogger.LogArea.BASIC, "RequestService cancel: " + request);
        synchronized (lock) {
            // Request2.cancel sets STATE_CANCELLED and then calls back into this method. The
            // second call's request.cancel does nothing because the state is already cancelled,
            // which ends the recursion.
            if (activeRequests.contains(request)) {
                request.cancel();
            }
        }
    }

    public void cancelAll() {
        AppLogger.getInstance().logDebug(AppLogger.LogArea.BASIC, "RequestService cancel all !");
        synchronized (lock) {
            // Each request.cancel re-enters cancel on this service under the same lock; Java
            // monitors are reentrant and that path only reads the set, so the iteration is not
            // disturbed.
            for (Request2 request : activeRequests) {
                request.cancel();
            }
        }
    }

}
