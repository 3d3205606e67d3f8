/*
 * Runs off the main thread and stores the flag for a conversation id as byte 1 or 0 through
 * ContactDatabase.updateAddressState. The write happens only when the service state's
 * isKeyImportCallsTexts is true and getLatestIdByGroup returns zero or less for that id; otherwise
 * nothing is written.
 */
package app.ads;

import android.os.AsyncTask;

public class UpdateFlagTask extends AsyncTask<Void, Void, Void> {
    private long conversationId;
    private boolean flag;

    public UpdateFlagTask(long conversationId, boolean flag) {
        this.conversationId = conversationId;
        this.flag = flag;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (TextFreeService.getInstance().getState().isKeyImportCallsTexts() && ContactDatabase.getLatestIdByGroup(this.conversationId) <= 0) {
            ContactDatabase.updateAddressState(this.conversationId, this.flag ? (byte) 1 : (byte) 0);
        }
        return null;
    }
}
