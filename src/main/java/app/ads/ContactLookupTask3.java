/*
 * Takes a message cursor and decides on the worker thread whether a send should start. On the UI
 * thread it starts the send-communications service only when the worker returned true. A message
 * with status 5 always yields false. Any other status marks that row with sync state 1 and yields
 * true.
 */
package app.ads;

import android.database.Cursor;
import android.os.AsyncTask;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.messages.PingerCommunicationsService;

import java.util.Collections;

class ContactLookupTask3 extends AsyncTask<Cursor, Integer, Boolean> {

    final ConversationFragment owner;

    ContactLookupTask3(final ConversationFragment fragment) {
        super();
        owner = fragment;
    }

    @Override
    protected Boolean doInBackground(Cursor... messageCursors) {
        return processCursors(messageCursors);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onLookupFinished(result);
    }

    protected Boolean processCursors(Cursor... messageCursors) {
        // Only the first cursor is read, so the caller must pass at least one, already positioned
        // on the message row.
        Cursor messageCursor = messageCursors[0];

        // For status 5, the row's sync state is updated only when the account sends via carrier,
        // and no send is started either way.
        if (MessageCursorUtils.getStatus(messageCursor) == 5) {
            if (AccountManagerHolder.getInstance4().isSendMessageViaCarrier()) {
                ContactDatabase.updateSyncState(Collections.singletonList(Long.valueOf(MessageCursorUtils.getRowId(messageCursor))), (byte) 1);

                MessageRecord recordWithContact = new MessageRecord(messageCursor);
                // Address and address type come from the fragment's own cursor, not from the
                // message cursor.
                recordWithContact.setAddress(ContactCursorUtils.getAddress(owner.messageCursor));
                recordWithContact.setAddressType(ContactCursorUtils.getAddressType(owner.messageCursor));

                // Normalization uses the address type read just above, so the type must be set
                // before this call.
                recordWithContact.setAddress(PhoneUtils.normalizeAddress(recordWithContact.getAddress(), recordWithContact.getAddressType()));

                return Boolean.FALSE;
            }
            return Boolean.FALSE;
        }

        // Example: a row id of 42 with status 3 is wrapped as a one-element list and set to sync
        // state 1.
        ContactDatabase.updateSyncState(Collections.singletonList(Long.valueOf(MessageCursorUtils.getRowId(messageCursor))), (byte) 1);

        return Boolean.TRUE;
    }

    protected void onLookupFinished(final Boolean addresses) {
        // The service starts only if the fragment still has an activity that is not finishing, so
        // a detached or closing screen starts nothing.
        if (owner.getActivity() != null && !owner.getActivity().isFinishing() && addresses) {
            PingerCommunicationsService.startSendCommunications(owner.getActivity());
        }
    }
}
