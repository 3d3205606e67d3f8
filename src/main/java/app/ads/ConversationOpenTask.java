/*
 * Runs in three phases. onPreExecute copies every address from the fragment's cursor on the UI
 * thread. The worker hands that list to the native sync service to get a thread id. onPostExecute
 * then launches a view intent for that thread, so the worker reads only the copied list and never
 * the cursor.
 */
package app.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.galvidex.sideline.messages.NativeCommunicationsSyncService;

import java.util.ArrayList;
import java.util.List;

// Looks up the thread for the conversation's addresses and opens it in the native messaging app.
class ConversationOpenTask extends AsyncTask<Void, Integer, Integer> {
    final ConversationFragment.ConversationClickListener owner;
    /**
     * Filled once in onPreExecute and read afterwards by the worker.
     */
    private List<String> addresses = new ArrayList<String>();

    ConversationOpenTask(final ConversationFragment.ConversationClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    protected Integer doInBackground(Void... nothing) {
        return queryConversationId(nothing);
    }

    @Override
    protected void onPostExecute(final Integer conversationId) {
        openConversation(conversationId);
    }

    @Override
    protected void onPreExecute() {
        // An empty cursor leaves the list empty, and the sync service is then called with no
        // addresses.
        if (owner.fragment.messageCursor.moveToFirst()) {
            do {
                addresses.add(ContactCursorUtils.getAddress(owner.fragment.messageCursor));
            } while (owner.fragment.messageCursor.moveToNext());
        }
    }

    protected Integer queryConversationId(Void... nothing) {
        return NativeCommunicationsSyncService.syncContacts(owner.fragment.getActivity(), addresses);
    }

    protected void openConversation(final Integer conversationId) {
        if (conversationId != -1) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("content://mms-sms/conversations/" + conversationId));
            // The request code 1011 identifies this launch when the fragment's activity-result
            // callback runs.
            owner.fragment.startActivityForResult(intent, 1011);
        }
    }
}
