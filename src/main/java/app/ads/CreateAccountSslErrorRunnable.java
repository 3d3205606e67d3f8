/*
 * Runnable that, unless the activity is finishing, dismisses any open network error dialog and
 * then shows an SSL error dialog with the app name inserted into its message.
 */
package app.ads;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.CreateAccount;

public class CreateAccountSslErrorRunnable implements Runnable {

    final CreateAccount account;

    public CreateAccountSslErrorRunnable(CreateAccount account){
        this.account = account;
    }

    @Override
    public void run(){
        // Returning early keeps a dialog fragment from being shown on an activity that is being
        // torn down.
        if(account.isFinishing())
        {
            return;
        }
        if(CreateAccount.getNetworkErrorDialog(account) != null)
        {
            CreateAccount.getNetworkErrorAlertDialog(account).dismiss();
        }
        // The fragment is shown under the "dialog_ssl" tag.
        DialogHelper.showDialog(account.getSupportFragmentManager(), DialogHelper.createDialog(account.getString(R.string.ssl_error_dialog_message, account.getString(R.string.app_name)), ""), "dialog_ssl");
    }

}
