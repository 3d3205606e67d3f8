package com.galvidex.sideline.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.AccountManagerHolder;
import app.ads.AppUtils;
import app.ads.ServersDismissListener;
import app.ads.ServersOkListener;

/**
 * Debug screen, opened from Support: a dialog to change the API host that requests are sent to.
 * An empty host goes back to the default one.
 */
public class Servers extends TFActivity implements DialogInterface.OnDismissListener {

	private AlertDialog dialog;
	private EditText hostField;

	public static Dialog getDialog(Servers servers) {
		return servers.dialog;
	}

	public static void applySelection(Servers servers) {
		servers.applySelection();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostField = new EditText(this);
		hostField.setText(AccountManagerHolder.getInstance4().getApiHost());
		dialog = new AlertDialog.Builder(this).setTitle(R.string.api_host).setView(hostField)
				.setPositiveButton(android.R.string.ok, new ServersOkListener(this))
				.setNegativeButton(android.R.string.cancel, new ServersDismissListener(this)).create();
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	private void applySelection() {
		String host = AppUtils.getViewText(hostField);
		// Removing the key makes getApiHost store the default again.
		AccountManagerHolder.getInstance4().setApiHost(TextUtils.isEmpty(host) ? null : host);
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		finish();
	}

	@Override
	public void checkLoggedState() {
		// Reachable without a session.
	}
}
