/*
 * The background step only passes the contact through, so all the work runs in onPostExecute on
 * the main thread. It starts CallScreen with the call id and contact, then starts the ringtone and
 * marks the call screen as visible in VoiceManager.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.sideline.activities.CallScreen;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.galvidex.voice.PTAPICallBase;
import com.galvidex.voice.PTAPISoftphoneDelegate;

/**
 * Turns an incoming call into UI: opens the call screen for it over whatever is showing and starts
 * the ringtone.
 */
public class IncomingCallTask extends AsyncTask<Void, Void, ContactAddress> {

    private final ContactAddress contact;
    private final PTAPICallBase call;

    public IncomingCallTask(PTAPISoftphoneDelegate delegate, ContactAddress contact, PTAPICallBase call) {
        this.contact = contact;
        this.call = call;
    }

    @Override
    protected ContactAddress doInBackground(Void... params) {
        // No background work is done; returning the contact hands it to onPostExecute.
        return contact;
    }

    @Override
    protected void onPostExecute(ContactAddress contact) {
        Context context = PingerApplication.getInstance();
        Intent intent = new Intent(context, CallScreen.class);
        // The application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("call_id", call.getCallId());
        // Passing the contact through an Intent extra requires ContactAddress to be Parcelable or
        // Serializable.
        intent.putExtra("contact_address", contact);
        context.startActivity(intent);
        AlertPlayer.getInstance().startRinging();
        // The screen is marked visible only after the activity start and the ringing have been
        // requested.
        VoiceManager.getInstance().setCallScreenVisible(true);
    }
}
