package com.galvidex.sideline.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.AbstractServiceHandler;
import app.ads.AccountManagerHolder;
import app.ads.CurrentUserTask;
import app.ads.JsonSettings;
import app.ads.NotificationTone;
import app.ads.OptionsFirstSessionTask;
import app.ads.OptionsRingtoneLoadTask;
import app.ads.OptionsRingtoneTask;
import app.ads.OptionsSignatureSaveTask;
import app.ads.OptionsSignatureTask;
import app.ads.OptionsTextToneLoadTask;
import app.ads.TFProfile;
import app.ads.TextFreeService;

/**
 * Settings: the ring tone and the text tone (picked with the system picker), the signature
 * added to texts, and sending texts through the phone's carrier. The first time it opens in the
 * user's first session it explains itself once.
 */
public class Options extends TFActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView ringtoneView, textToneView;
	private EditText signatureView;

	public static EditText getSignatureView(Options options) {
		return options.signatureView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		TFProfile profile = TextFreeService.getInstance().getState();
		ringtoneView = (TextView) findViewById(R.id.tv_ringtone);
		textToneView = (TextView) findViewById(R.id.tv_text_tone);
		signatureView = (EditText) findViewById(R.id.et_signature);
		ringtoneView.setOnClickListener(this);
		textToneView.setOnClickListener(this);
		CheckBox carrierView = (CheckBox) findViewById(R.id.cb_send_via_carrier);
		carrierView.setChecked(AccountManagerHolder.getInstance4().isSendMessageViaCarrier());
		carrierView.setOnCheckedChangeListener(this);
		showTone(new NotificationTone(getTonePath(profile.getRingTonePath()), RingtoneManager.TYPE_RINGTONE));
		showTone(new NotificationTone(getTonePath(profile.getTextTonePath()), RingtoneManager.TYPE_NOTIFICATION));
		new OptionsSignatureTask(this).execute(new Void[0]);
		new SessionDialogTask(false).execute(new Void[0]);
	}

	private static String getTonePath(String path) {
		return path == null ? "default_tone" : path;
	}

	@Override
	public void onClick(View v) {
		TFProfile profile = TextFreeService.getInstance().getState();
		if (v == ringtoneView) {
			new OptionsRingtoneTask(this, getTonePath(profile.getRingTonePath()), RingtoneManager.TYPE_RINGTONE,
					getString(R.string.ringtone)).execute();
		} else {
			new OptionsRingtoneTask(this, getTonePath(profile.getTextTonePath()), RingtoneManager.TYPE_NOTIFICATION,
					getString(R.string.text_tone)).execute();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		AccountManagerHolder.getInstance4().setSendMessageViaCarrier(checked);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		// The request codes are the ones OptionsRingtoneTask opens the picker with.
		Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		TFProfile profile = TextFreeService.getInstance().getState();
		if (requestCode == 1024) {
			new OptionsRingtoneLoadTask(this, this, uri, RingtoneManager.TYPE_RINGTONE, profile).execute();
		} else if (requestCode == 1023) {
			new OptionsTextToneLoadTask(this, this, uri, RingtoneManager.TYPE_NOTIFICATION, profile).execute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		setSaving(true);
		new OptionsSignatureSaveTask(this).execute(new Void[0]);
	}

	public void setSaving(boolean saving) {
		signatureView.setEnabled(!saving);
	}

	private void showTone(NotificationTone tone) {
		boolean ringtone = tone.getToneType() == RingtoneManager.TYPE_RINGTONE;
		(ringtone ? ringtoneView : textToneView).setText(getString(ringtone ? R.string.ringtone : R.string.text_tone) + "\n" + tone.getTitle());
	}

	/**
	 * Resolves a picked tone off the UI thread. The result pairs the tone with the id the profile
	 * stores for it ("silent_tone" when None was picked).
	 */
	public abstract class RingtoneLoader extends AsyncTask<Void, Void, Object> {

		private final Uri uri;
		private final int type;

		public RingtoneLoader(Context context, Uri uri, int type) {
			this.uri = uri;
			this.type = type;
		}

		@Override
		protected Object doInBackground(Void... params) {
			String toneId = uri == null ? "silent_tone" : uri.toString();
			return new Pair<NotificationTone, String>(new NotificationTone(toneId, type), toneId);
		}

		/**
		 * Shows the new tone and saves the profile, locally and on the server.
		 */
		protected void updateRingtone(NotificationTone tone) {
			showTone(tone);
			AbstractServiceHandler.getInstance().refresh();
			AbstractServiceHandler.getInstance().save(true);
		}
	}

	/**
	 * Reads the user's settings. In the first session it starts OptionsFirstSessionTask, which
	 * clears the flag and comes back with showDialog true to show the explanation.
	 */
	public class SessionDialogTask extends CurrentUserTask {

		private final boolean showDialog;

		public SessionDialogTask(boolean showDialog) {
			this.showDialog = showDialog;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (showDialog) {
				new AlertDialog.Builder(Options.this).setMessage(R.string.options_first_session)
						.setPositiveButton(android.R.string.ok, null).show();
			} else if (result != null && ((JsonSettings) result).getBoolean("first_session", false)) {
				new OptionsFirstSessionTask(Options.this).execute();
			}
		}
	}
}
