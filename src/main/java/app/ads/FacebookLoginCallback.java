/*
 * Handles the Facebook profile request result for the login activity. A non-null response with no
 * error goes to the activity's profile handler; otherwise the activity reports the login result.
 */
package app.ads;

import com.facebook.Request;
import com.facebook.Response;
import com.galvidex.sideline.activities.FacebookLoginActivity;

import java.util.logging.Level;

public class FacebookLoginCallback implements Request.Callback {
    final FacebookLoginActivity activity;

    public FacebookLoginCallback(FacebookLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompleted(Response response) {
        if (response != null && response.getError() == null) {
            FacebookLoginActivity.handleProfileResponse(activity, response);
        } else {
            FacebookLoginActivity.reportLoginResult(activity);
            // A null response also takes this branch, but only a response that carries an error is
            // logged at SEVERE.
            if (response != null && response.getError() != null) {
                FileLogger.getInstance().log(Level.SEVERE, response.getError().toString());
            }
        }
    }
}
