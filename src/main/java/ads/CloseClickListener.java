package ads;

import android.app.Activity;
import android.view.View;

/**
 * Closes the activity whose close button was clicked.
 */
public class CloseClickListener implements View.OnClickListener {
    private final Activity activity;

    public CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
