/*
 * Runnable that wraps ConfirmNumber.loadNumber for one activity, so loading the number can be
 * posted to a handler or thread and run later.
 */
package app.ads;

import com.galvidex.sideline.activities.ConfirmNumber;

public class ConfirmNumberLoadRunnable implements Runnable {

    final ConfirmNumber activity;

    public ConfirmNumberLoadRunnable(ConfirmNumber activity){
        this.activity = activity;
    }

    @Override
    public void run(){

        ConfirmNumber.loadNumber(activity);

    }

}
