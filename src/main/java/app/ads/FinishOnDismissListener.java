/*
 * Dismiss listener that finishes the given AdditionalRegistration activity whenever its dialog is
 * dismissed.
 */
package app.ads;

import android.content.DialogInterface;

import com.galvidex.sideline.activities.AdditionalRegistration;

public class FinishOnDismissListener implements DialogInterface.OnDismissListener
{
	final AdditionalRegistration registration;
	
	public FinishOnDismissListener(AdditionalRegistration registration)
	{
		this.registration = registration;
	}
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		// Finishing happens on every dismissal, whichever way the dialog was closed.
		registration.finish();
	}
	
}
