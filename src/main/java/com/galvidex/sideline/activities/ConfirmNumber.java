package com.galvidex.sideline.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.AbstractServiceHandler;
import app.ads.ConfirmNumberCancelListener;
import app.ads.ConfirmNumberDismissListener;
import app.ads.ConfirmNumberFailureRunnable;
import app.ads.ConfirmNumberLoadRunnable;
import app.ads.DeleteNabContactTask;
import app.ads.MessageCodes;
import app.ads.PhoneValidationRequest;
import app.ads.RequestService2;
import app.ads.TFProfile;
import app.ads.TextFreeService;

/**
 * Waits while the number registered on RegisterMe ("key_reg_number") gets its confirmation call,
 * polling its validation state (PhoneValidationRequest, 2065) until it is valid or has failed; a
 * refused registration ("key_reg_error") or validation request shows the server's text instead.
 */
public class ConfirmNumber extends TFActivity implements View.OnClickListener {

	private static final long POLL_DELAY_MS = 5000;

	private AlertDialog dialog;
	private Runnable loadRunnable;

	public static void cancelConfirmation(ConfirmNumber confirmNumber) {
		confirmNumber.handler.removeCallbacks(confirmNumber.loadRunnable);
		new DeleteNabContactTask(confirmNumber).execute();
		confirmNumber.finish();
	}

	public static void setDialog(ConfirmNumber confirmNumber, AlertDialog dialog) {
		confirmNumber.dialog = dialog;
	}

	public static void showError(ConfirmNumber confirmNumber, String message) {
		if (confirmNumber.dialog == null) {
			AlertDialog dialog = new AlertDialog.Builder(confirmNumber).setMessage(message)
					.setPositiveButton(android.R.string.ok, null).create();
			dialog.setOnDismissListener(new ConfirmNumberDismissListener(confirmNumber));
			dialog.setOnCancelListener(new ConfirmNumberCancelListener(confirmNumber));
			setDialog(confirmNumber, dialog);
			dialog.show();
		}
	}

	public static void loadNumber(ConfirmNumber confirmNumber) {
		new PhoneValidationRequest(false).start();
	}

	/**
	 * Removes the native contact that names the confirmation caller.
	 */
	public static void removeNabContact(ConfirmNumber confirmNumber) {
		confirmNumber.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
				ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?", new String[] { confirmNumber.getString(R.string.app_name) });
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_number);
		((TextView) findViewById(R.id.tv_number)).setText(getString(R.string.confirming_number, getIntent().getStringExtra("key_reg_number")));
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		RequestService2.getInstance().addListener(2065, this);
		loadRunnable = new ConfirmNumberLoadRunnable(this);
		String refused = getIntent().getStringExtra("key_reg_error");
		if (refused != null) {
			showError(this, refused);
		} else {
			handler.postDelayed(loadRunnable, POLL_DELAY_MS);
		}
	}

	@Override
	protected void onDestroy() {
		// A poll still waiting ends with the screen, as on cancel.
		handler.removeCallbacks(loadRunnable);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		cancelConfirmation(this);
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		if (msg.what == 2065) {
			PhoneValidationRequest.ValidationResult result = (PhoneValidationRequest.ValidationResult) msg.obj;
			TFProfile profile = TextFreeService.getInstance().getState();
			profile.setValidationState(result.getValidationState());
			switch (result.getValidationState()) {
			case 10:
				profile.setRegisteredNumber(result.getPhoneNumber());
				AbstractServiceHandler.getInstance().refresh();
				new DeleteNabContactTask(this).execute();
				finish();
				break;
			case 20:
				// Still pending: ask again later.
				handler.postDelayed(loadRunnable, POLL_DELAY_MS);
				break;
			default:
				runOnUiThread(new ConfirmNumberFailureRunnable(this));
				break;
			}
			return true;
		}
		return super.onSuccessMessage(msg);
	}

	@Override
	public boolean onErrorMessage(Message msg) {
		if (msg.what == 2065) {
			// The wait ends: the server's text, or the confirmation failure where it gave none.
			String text = MessageCodes.getErrorText(msg);
			if (TextUtils.isEmpty(text)) {
				new ConfirmNumberFailureRunnable(this).run();
			} else {
				showError(this, text);
			}
			return true;
		}
		return super.onErrorMessage(msg);
	}
}
