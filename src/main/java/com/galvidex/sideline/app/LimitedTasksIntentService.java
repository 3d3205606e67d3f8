/*
 * IntentService that caps how many intents with the same action can be queued at once. onStart
 * counts an intent in per action when its "task_limit" extra allows it. onHandleIntent counts it
 * back out once it reaches the worker thread. The shared map lives in this service instance and is
 * updated in synchronized methods. Subclasses that override onHandleIntent must still call this
 * version, or counts never drop.
 */
package com.galvidex.sideline.app;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.ads.Assertions;
import app.ads.BuildFlags;
import app.ads.Preconditions;

/**
 * Service that limits amount of the same tasks running concurrently.
 */

public class LimitedTasksIntentService extends IntentService {

    /**
     * Action string mapped to the number of intents with that action started but not yet handled.
     */
    private Map<String,Integer> actionCounts = new ConcurrentHashMap<String, Integer>();

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public LimitedTasksIntentService(String name) {
        super(name);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        Preconditions.checkArgument(BuildFlags.DEBUG && !TextUtils.isEmpty(intent.getAction()), "Action is not allowed to be empty or null");
        if(!isLimitReached(intent)) {
            incrementCount(intent);
            super.onStart(intent, startId);
        } else {
            // Over the limit, an empty-action intent is queued in place of the real one, so
            // IntentService still handles this startId. decrementCount ignores it because its
            // action is empty.
            super.onStart(new Intent(""), startId); //Send a fake dummy intent
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        decrementCount(intent);
    }

    /**
     * Only intents carrying "task_limit" are limited. For example, with limit 2 and two pending
     * intents for the action, 2 >= 2 blocks the third. An action with no count yet is never
     * blocked.
     */
    private boolean isLimitReached(Intent intent) {
        if(intent != null && intent.hasExtra("task_limit")) {
            int limit = intent.getIntExtra("task_limit", 0);

            Integer count = actionCounts.get(intent.getAction());
            if(count != null) {
                return count >= limit;
            }
        }

        return false;
    }

    /**
     * Synchronized with decrementCount because a read followed by a put on the concurrent map is
     * not atomic by itself.
     */
    private synchronized void incrementCount(Intent intent) {
        if(intent == null)
            return;

        String action = intent.getAction();
        Integer count = actionCounts.get(action);
        if(count == null)
            count = 0;

        count++;
        actionCounts.put(action, count);
    }

    private synchronized void decrementCount(Intent intent) {
        if(intent == null)
            return;

        String action = intent.getAction();
        if(TextUtils.isEmpty(action))
            return;

        Integer count = actionCounts.get(action);
        Assertions.check(BuildFlags.DEBUG && count != null && count > 0, "Count is invalid for: " + action);
        count--;
        actionCounts.put(action, count);

    }
}
