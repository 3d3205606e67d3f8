package com.galvidex.sideline.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;

import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.AbstractServiceHandler;
import app.ads.AdditionalRegistrationDialogListener;
import app.ads.AdditionalRegistrationManager;
import app.ads.FinishOnDismissListener;
import app.ads.RequestService2;

/**
 * Asks for the extra registration fields the user's country needs (AdditionalInfoRequest, 2117).
 * The form is built by AdditionalRegistrationManager and shown in a dialog; the screen closes
 * with the dialog, or at once when nothing more is needed.
 */
public class AdditionalRegistration extends TFActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RequestService2.getInstance().addListener(2119, this);
		AdditionalRegistrationManager.getInstance().requestInfo(AbstractServiceHandler.getInstance().getConfig().getCountryCode());
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		if (msg.what == 2119) {
			AdditionalRegistrationManager manager = AdditionalRegistrationManager.getInstance();
			if (!manager.isError() && manager.hasRequirements()) {
				AlertDialog dialog = new AlertDialog.Builder(this).setView(manager.createLayout(this))
						.setPositiveButton(android.R.string.ok, new AdditionalRegistrationDialogListener(this)).create();
				dialog.setOnDismissListener(new FinishOnDismissListener(this));
				dialog.show();
			} else {
				finish();
			}
			return true;
		}
		return super.onSuccessMessage(msg);
	}
}
