/*
 * Content observer that starts the configured service with the configured action each time a
 * change is delivered through the given handler. Each start carries a task_limit extra of 1. For
 * the "load_native_contact_names_and_pictures" action, it also sets
 * contact_detail_sync_state_start to true.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;

public class SyncServiceObserver extends ContentObserver {

    private Context context;
    private Class<?> serviceClass;
    private String action;

    public SyncServiceObserver(Context context, Handler handler, Class<?> serviceClass,
                               String action) {
        super(handler);
        this.context = context;
        this.serviceClass = serviceClass;
        this.action = action;
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Returning false tells the framework this observer does not want notifications caused by
        // its own changes.
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        FileLogger.getInstance().info("Observer for action : " + action + " notification self change? " + !selfChange);
        Intent service = new Intent(context, serviceClass);
        service.setAction(action);
        if ("load_native_contact_names_and_pictures".equals(action)) {
            service.putExtra("contact_detail_sync_state_start", true);
        }
        service.putExtra("task_limit", 1);
        // Every notification starts the service again, so a burst of changes delivers one intent
        // per change to the same service.
        context.startService(service);
    }
}
