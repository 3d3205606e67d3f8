/*
 * Background task that calls BrandStore.setBrandStatus for one thread id off the UI thread;
 * doInBackground forwards to markThreadRead, which ignores its params and returns null.
 */
package app.ads;

import android.os.AsyncTask;

import com.galvidex.sideline.activities.BSMConversation;

public class BSMConversationTask extends AsyncTask<Void, Void, Void> {
    final BSMConversation conversation;
    final String threadId;

    public BSMConversationTask(BSMConversation conversation, String threadId) {
        this.conversation = conversation;
        this.threadId = threadId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return markThreadRead(params);
    }

    protected Void markThreadRead(Void[] params) {
        BrandStore.setBrandStatus(threadId);
        return null;
    }
}
