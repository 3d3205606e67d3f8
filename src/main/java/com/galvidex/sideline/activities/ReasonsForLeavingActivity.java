package com.galvidex.sideline.activities;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import app.ads.AccountDeactivateRequest;
import app.ads.AppUtils;
import app.ads.DialogHelper;
import app.ads.FlurryManager2;
import app.ads.RequestService2;

/**
 * Second step of deactivation: the user picks a reason, and the account is deactivated on the
 * server. Once the server confirms, the user is logged out.
 */
public class ReasonsForLeavingActivity extends TFActivity implements View.OnClickListener {

	private ListView reasonsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_list);
		reasonsList = (ListView) findViewById(R.id.lv_choices);
		reasonsList.setAdapter(ArrayAdapter.createFromResource(this, R.array.reasons_for_leaving,
				android.R.layout.simple_list_item_single_choice));
		reasonsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		Button deactivateButton = (Button) findViewById(R.id.btn_submit);
		deactivateButton.setText(R.string.deactivate_account);
		deactivateButton.setOnClickListener(this);
		RequestService2.getInstance().addListener(2167, this);
	}

	@Override
	public void onClick(View v) {
		int position = reasonsList.getCheckedItemPosition();
		if (position != ListView.INVALID_POSITION) {
			FlurryManager2.getInstance().recordParameterAndFlush("Deactivate Account", "reason",
					reasonsList.getItemAtPosition(position).toString(), true);
		}
		showProgress(true);
		new AccountDeactivateRequest().start();
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		if (msg.what == 2167) {
			showProgress(false);
			onLogoutConfirmed();
			return true;
		}
		return super.onSuccessMessage(msg);
	}

	@Override
	public boolean onErrorMessage(Message msg) {
		if (msg.what == 2167) {
			showProgress(false);
			if (msg.obj instanceof String) {
				AppUtils.showDialog(this, (String) msg.obj);
				return true;
			}
		}
		return super.onErrorMessage(msg);
	}

	private void showProgress(boolean visible) {
		if (visible) {
			DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.createLoadingDialog(this), "loading_dialog");
		} else {
			DialogHelper.dismissDialog(getSupportFragmentManager(), "loading_dialog");
		}
	}
}
