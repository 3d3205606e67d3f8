/*
 * Routes android Messages by their what code to registered listeners and runs background tasks on
 * a fixed thread pool. Senders post through a DispatchHandler whose handleMessage calls dispatch;
 * dispatch copies the listener list for that code under a lock and delivers to each entry in
 * priority order. The listener map, pool, queue and handler are static but set up by the
 * constructor, which getInstance calls on first use.
 */
package app.ads;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MessageBus {

   private static MessageBus instance;
   private static DispatchHandler dispatchHandler;
   private static Map<Integer, List<ListenerEntry>> listeners = new HashMap<Integer, List<ListenerEntry>>();
   private static ThreadPoolExecutor threadPool;
   private static LinkedBlockingDeque<Runnable> taskQueue;
   private final Object lock = new Object();

   public MessageBus() {
      taskQueue = new LinkedBlockingDeque<Runnable>();
      int poolSize = poolSize();
      // Core and maximum size are equal and the queue is unbounded, so at most poolSize tasks run
      // at once and the rest wait in order.
      threadPool = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS, taskQueue);
      dispatchHandler = new DispatchHandler();
   }

   public static MessageBus getInstance() {
      if (instance == null) {
         instance = new MessageBus();
      }
      return instance;
   }

   public static DispatchHandler getDispatchHandler() {
      // Created on demand so MessageSender can obtain one before the bus exists; the bus
      // constructor later assigns a new one to the static field.
      if (dispatchHandler == null) {
         dispatchHandler = new DispatchHandler();
      }
      return dispatchHandler;
   }

   /** This will add a listener to the system, for a certain message type. **/
   public void addListener(int key, app.ads.MessageListener listener) {
      addListener(key, new ListenerEntry(listener));
   }

   /** This will add a listener to the system, for a certain message type. **/
   public void addListener(int key, ListenerEntry entry) {
      synchronized (lock) {
         List<ListenerEntry> entryList = listeners.get(key);
         if (entryList == null) {
            entryList = new ArrayList<>();
            listeners.put(key, entryList);
         }
         // The same entry object is not added twice. Sorting after each insert keeps priority
         // order, and because Collections.sort is stable, equal priorities keep their registration
         // order.
         if (!entryList.contains(entry)) {
            entryList.add(entry);
            Collections.sort(entryList);
         }
      }
   }

   public void dispatch(Message message) {
      List<ListenerEntry> entries;
      synchronized (lock) {
         List<ListenerEntry> registered = listeners.get(message.what);
         // The copy lets delivery run outside the lock, so a listener may register others while it
         // is being called.
         entries = registered == null ? null : new ArrayList<>(registered);
      }
      if (entries != null && !entries.isEmpty()) {
         for (ListenerEntry entry : entries) {
            entry.deliver(message);
         }
      }
   }

   private int poolSize() {
      int count = Runtime.getRuntime().availableProcessors();
      // At least four threads: a two-core device gets 4, an eight-core device 8.
      return count < 4 ? 4 : count;
   }

   public void execute(Runnable runnable) {
      threadPool.execute(runnable);
   }

   /**
    * A direct message between two fragments, with the handler that takes the answer. Not routed
    * through the bus (the bus's own listeners are app.ads.MessageListener).
    */
   public interface MessageListener {
      void onMessage(MessageType type, MessageHandler handler, Object data);

      interface MessageHandler {
         void handleMessage(MessageType type, Object data);
      }
   }

   /**
    * The no-argument Handler binds to the looper of the thread that created it, so dispatch and
    * every listener call run on that thread.
    */
   public static class DispatchHandler extends Handler {

      @Override
      public void handleMessage(Message msg) {
         MessageBus.getInstance().dispatch(msg);
      }
   }

   static class ListenerEntry implements Comparable {
      private Integer priority;
      private app.ads.MessageListener listener;

      @Override
      public int compareTo(Object another) {
         return comparePriority((ListenerEntry) another);
      }

      public ListenerEntry(app.ads.MessageListener listener) {
         this.listener = listener;
         // Every entry made through this constructor has priority 0.
         this.priority = 0;
      }

      public int comparePriority(ListenerEntry listenerEntry) {
         return priority.compareTo(listenerEntry.priority);
      }

      public void deliver(Message message) {
         listener.onMessage(message);
      }
   }
}
