package ads;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The support screen's list of random device ids is only for viewing: a choice closes it.
 */
public class DeviceIdSelectListener implements DialogInterface.OnClickListener {

    public DeviceIdSelectListener(Activity screen) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
