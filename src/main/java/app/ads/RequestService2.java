/*
 * Central request hub. Tasks go to a fixed thread pool with a priority queue, and each completed
 * response is routed back through this service: first to listeners registered for its request type
 * in ascending priority, then to global listeners. Batch items without their own listener are
 * given this service as listener, so their results follow the same path. It also tracks tasks for
 * cancellation and hands background-restriction checks to an optional filter.
 */
package app.ads;

import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class RequestService2 implements RequestFilter, RequestListener2, RequestStateListener {
    /**
     * Created lazily on the first getInstance call, with a pool of 4 threads.
     */
    private static RequestService2 instance;
    /**
     * Guards the listener map, the global set and activeRequests.
     */
    private final Object lock = new Object();

    private final Map<Integer, List<ListenerEntry>> listenersByType = new HashMap();
    private final Set<RequestListener2> globalListeners = new HashSet();
    public RequestFilter restrictor;
    private ThreadPoolExecutor executor;
    private Set<Task2> activeRequests;

    public RequestService2(int poolSize) {
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue();
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows past
        // poolSize and extra tasks wait. A PriorityBlockingQueue without a comparator orders
        // waiting runnables by their natural ordering, so they must be Comparable.
        this.executor = new RequestExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, queue);
        this.activeRequests = new HashSet();
    }

    public RequestService2() {
        this(4);
    }

    public static RequestService2 getInstance() {
        if(instance == null) {
            instance = new RequestService2();
        }
        return instance;
    }

    /**
     * Recurses into nested batches; the lock is reentrant, so nested calls on the same thread do
     * not block. Items that already have a listener keep it.
     */
    protected void attachBatchItems(Task2 request) {
        synchronized(this.lock) {
            if (request instanceof BatchRequest2) {
                BatchRequest2 requests = (BatchRequest2)request;
                List<ApiRequest> requests1 = requests.getRequests();
                for (ApiRequest  it : requests1 ) {
                    if (it.getListener() == null) {
                        it.setListener(this);
                    }

                    this.attachBatchItems(it);
                }
            }
        }
    }

    public Future<?> submit2(Task2 request) {
        // Using this service as listener sends the response through onRequestCompleted to the
        // registered listeners.
        return this.submitWithListener(request, this);
    }

    public Future<?> submitWithListener(Task2 request, RequestListener2 listener) {
        // The listener is set before the batch items are attached and the task is queued.
        request.setListener(listener);
        this.attachBatchItems(request);
        return this.executor.submit(request);
    }

    public Future<?> submitBatch(ApiRequest... requests) {
        BatchRequest2 batchRequest = new BatchRequest2(requests);
        return this.submit2(batchRequest);
    }

    public Future<?> submitBatchList(List<ApiRequest> requests) {
        BatchRequest2 batchRequest = new BatchRequest2(requests);
        return this.submit2(batchRequest);
    }

    public void sendWhat(int what) {
        this.sendWhatWithFlag(what, true);
    }

    public void sendWhatWithFlag(int what, boolean logInfo) {
        // Builds a message with only what set and sends it as a MessageRequest2 task.
        Message msg = new Message();
        msg.what = what;
        this.sendMessageWithFlags(msg, logInfo, true);
    }

    public void sendMessage(Message msg) {
        this.sendMessageWithFlags(msg, true, true);
    }

    public void sendMessageWithFlags(Message msg, boolean logInfo, boolean logException) {
        MessageRequest2 r = new MessageRequest2(msg, logInfo, logException);
        this.submit2(r);
    }

    /**
     * Typed entries come first in their sorted order, then global listeners not already present.
     * For example, typed A(-5) and B(0) with globals {B, C} give A, B, C; the order among globals
     * follows HashSet iteration.
     */
    protected List<RequestListener2> collectListeners(Task2 request) {
        List<ListenerEntry>  req = listenersByType.get(request.getType());
        List<RequestListener2> collection;
        if(req != null) {
            collection = new ArrayList<RequestListener2>(req.size() + globalListeners.size());

            for(ListenerEntry e : req) {
                collection.add(e.listener);
            }
        } else {
            collection = new ArrayList<RequestListener2>(globalListeners.size());
        }

        for(RequestListener2 l: globalListeners) {
            if(!collection.contains(l)) {
                collection.add(l);

            }
        }
        return collection;
    }

    protected void dispatch(List<RequestListener2> listeners, Task2 request, Message response) {
        if(listeners != null) {
            for(RequestListener2 l : listeners) {
                try {
                    if(FileLogger.getInstance().isLoggable(Level.INFO) && request.isLoggingEnabled()) {
                        FileLogger.getInstance().log(Level.INFO, "Dispatching " + response.what + " to " + l);
                    }
                    // Each listener runs in its own try block, so a listener that throws is logged
                    // and the rest still receive the response.
                    l.onRequestCompleted(request, response);
                } catch (Exception ex) {
                    FileLogger.getInstance().logException(Level.SEVERE, ex);
                }
            }
        }
    }

    @Override
    public void onRequestCompleted(Task2 request, Message response) {
        List<RequestListener2> listeners = null;
        // Listeners are collected under the lock but invoked after it is released, so dispatch
        // does not hold the lock while listeners run.
        synchronized (this.lock) {
            // requests with status -100 are only dispatched when persistent
            if(request.getStatus() != -100|| request.getPersistent()) {
                listeners = this.collectListeners(request);
            } else if(FileLogger.getInstance().isLoggable(Level.INFO) && request.isLoggingEnabled()) {
                FileLogger.getInstance().log(Level.INFO, "Request Ignored !");
            }
        }
        this.dispatch(listeners, request, response);
    }

    public void addGlobalListener(RequestListener2 listener) {
        synchronized (this.lock) {
            this.globalListeners.add(listener);
        }
    }

    public void addEntry(int requestType, ListenerEntry entry) {
        synchronized (this.lock) {
            List listeners = (List)this.listenersByType.get(requestType);
            if(listeners == null) {
                listeners = new ArrayList();
                this.listenersByType.put(requestType, listeners);
            }

            // Duplicates are judged by listener alone, so re-adding a listener with another
            // priority keeps its first entry and priority. Collections.sort is stable, so equal
            // priorities stay in insertion order.
            if(!listeners.contains(entry)) {
                listeners.add(entry);
                Collections.sort(listeners);
            }
        }
    }

    public void addListener(int requestType, RequestListener2 listener) {
        this.addEntry(requestType, new ListenerEntry(listener));
    }

    public void addListenerWithPriority (int requestType, RequestListener2 listener, int priority) {
        this.addEntry(requestType, new ListenerEntry(listener, priority));
    }

    public void removeListener(int requestType, RequestListener2 listener) {
        // This probe entry matches any entry for the same listener, whatever its priority.
        ListenerEntry entry = new ListenerEntry(listener);
        synchronized(this.lock) {
            List listeners = this.listenersByType.get(requestType);
            if(listeners != null) {
                listeners.remove(entry);
            }
        }
    }

    public void removeListenerEverywhere(RequestListener2 listener) {
        this.removeListenerEntries(listener, true);
    }

    public void removeListenerEntries(RequestListener2 listener, boolean removeImplicit) {
        ListenerEntry entry = new ListenerEntry(listener);
        synchronized (this.lock) {
            Iterator iterator;
            List listeners;
            // With removeImplicit false, only the global registration is removed.
            if (removeImplicit) {
                iterator = this.listenersByType.values().iterator();

                while(iterator.hasNext()) {
                    listeners = (List)iterator.next();
                    listeners.remove(entry);
                }
            }

            this.globalListeners.remove(listener);
        }
    }

    @Override
    public void onRequestFinished(Task2 request) {
        synchronized (this.lock) {
            // activeRequests gains tasks here and loses them in onRequestRetried;
            // onRequestCancelled and cancelAll act only on tasks in this set.
            this.activeRequests.add(request);
        }
    }

    @Override
    public void onRequestRetried(Task2 request) {
        synchronized (this.lock) {
            this.activeRequests.remove(request);
        }
    }

    @Override
    public void onRequestCancelled(Task2 request) {
        if(FileLogger.getInstance().isLoggable(Level.INFO)) {
            FileLogger.getInstance().info("RequestService cancel: " + request);
        }

        synchronized (this.lock) {
            if(this.activeRequests.contains(request)) {
                request.cancel();
            }
        }
    }

    public void cancelAll() {
        if(FileLogger.getInstance().isLoggable(Level.INFO)) {
            FileLogger.getInstance().info("RequestService cancel all !");
        }

        synchronized (this.lock) {
            // Tasks are cancelled but left in the set.
            Iterator iterator = this.activeRequests.iterator();

            while(iterator.hasNext()) {
                Task2 task = (Task2) iterator.next();
                task.cancel();
            }

        }
    }

    public void setRestrictor(RequestFilter restrictor) {
        this.restrictor = restrictor;
    }

    @Override
    public boolean isAllowed(RestrictionRecord record) {
        if(this.restrictor == null) {
            FileLogger.getInstance().log(Level.SEVERE, "Background restrictior not configured!");
        }

        // Without a restrictor, every record is allowed after a SEVERE log.
        return this.restrictor != null?this.restrictor.isAllowed(record):true;
    }

    /**
     * Wraps a listener with a priority; equality uses only the listener, and ordering uses only
     * the priority.
     */
    static class ListenerEntry implements Comparable, RequestListener2 {
        private RequestListener2 listener;
        private Integer priority;

        @Override
        public int compareTo(Object another) {
            return comparePriority((ListenerEntry) another);
        }

        ListenerEntry(RequestListener2 l, int p) {
            this.listener = l;
            this.priority = p;
        }

        ListenerEntry(RequestListener2 l) {
            this(l, 0);
        }

        public int comparePriority(ListenerEntry other) {
            // Integer.compareTo avoids the overflow a subtraction would hit with
            // Integer.MIN_VALUE; for example, MIN_VALUE minus 1 wraps to a positive number.
            return this.priority.compareTo(other.priority);
        }

        @Override
        public boolean equals(Object other) {
            if(other instanceof ListenerEntry) {
                ListenerEntry e = (ListenerEntry)other;
                return this.listener.equals(e.listener);
            } else {
                // Any object that is not an entry compares unequal.
                return super.equals(other);
            }
        }

        @Override
        public void onRequestCompleted(Task2 request, Message response) {
            this.listener.onRequestCompleted(request, response);
        }

        @Override
        public String toString() {
            return this.listener.toString();
        }
    }
}
