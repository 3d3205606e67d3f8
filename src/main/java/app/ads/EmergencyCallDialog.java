/*
 * A dialog that starts a carrier call to a number supplied at creation, once its positive button
 * is pressed. newInstance stores the number, the message and the button texts in the arguments
 * bundle. onClick reads the number back from that bundle and passes it, with the hosting activity,
 * to PhoneUtils.startCarrierCall.
 */
package app.ads;

import static app.ads.Assertions.check;
import static app.ads.BuildFlags.DEBUG;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.galvidex.sideline.R;

public class EmergencyCallDialog extends DialogHelper.MessageDialog
{

    public static EmergencyCallDialog newInstance(Context context, String number)
    {
        Bundle b = new Bundle();

        b.putString("number", number);
        b.putCharSequence("message", context.getString(R.string.emergency_calling_message));
        b.putInt("iconId", -1);
        b.putCharSequence("positiveButtonText", context.getString(R.string.button_ok));
        b.putCharSequence("negativeButtonText", context.getString(R.string.button_cancel));

        EmergencyCallDialog emergencyCallDialog = new EmergencyCallDialog();
        emergencyCallDialog.setArguments(b);

        return emergencyCallDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int buttonId)
    {
        switch(buttonId)
        {
            // Only the positive button starts the call; any other button id matches no case and
            // does nothing.
            case DialogInterface.BUTTON_POSITIVE:

                check(DEBUG && (getArguments().containsKey("number")), "Number is missing!!!");
                PhoneUtils.startCarrierCall(getArguments().getString("number"), getActivity());

        }

    }
}
