/*
 * Shows the SSL error dialog on the login screen, with the app name filled into its message and an
 * empty second argument.
 */
package app.ads;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Login;

public class LoginSslErrorRunnable implements Runnable {
    final Login login;

    public LoginSslErrorRunnable(Login login) {
        this.login = login;
    }

    @Override
    public void run() {
        // Returns early on a finishing activity, so a closing screen shows no dialog.
        if (login.isFinishing()) {
            return;
        }

        if (Login.getSslDialog(login) != null) {
            Login.getProgressDialog(login).dismiss();
        }

        DialogHelper.showDialog(login.getSupportFragmentManager(),
                DialogHelper.createDialog(login.getString(R.string.ssl_error_dialog_message, login.getString(R.string.app_name)), ""), null);
    }
}
