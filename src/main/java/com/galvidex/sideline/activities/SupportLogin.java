package com.galvidex.sideline.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.app.TFApplication;

import app.ads.DeviceSettings2;
import app.ads.TFProfile;
import app.ads.TextFreeService;

/**
 * The way into Support outside the fast-support mode: shows the details a support agent asks
 * for (username, number, app version, device id) and continues to Support as a plain user
 * (userType 0), or as support staff (userType 1, with the debug screens).
 */
public class SupportLogin extends TFActivity implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TFProfile profile = TextFreeService.getInstance().getState();
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.support_login_title)
				.setMessage(getString(R.string.support_login_details, profile.getUsername(), profile.getPingerNumber(),
						TFApplication.getTFApplication().getVersionName(), DeviceSettings2.getInstance().getDeviceId2()))
				.setPositiveButton(R.string.support_continue, this).setNeutralButton(R.string.support_staff, this).create();
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(this, Support.class);
		intent.putExtra("userType", which == DialogInterface.BUTTON_NEUTRAL ? 1 : 0);
		startActivity(intent);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}

	@Override
	public void checkLoggedState() {
		// Reachable without a session.
	}
}
