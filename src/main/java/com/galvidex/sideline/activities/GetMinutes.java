/*
 * Shows the user's remaining minutes and offers three ways to get more: buying through an in-app
 * billing inventory, watching a rewarded video, and opening Tapjoy partner offers. onCreate wires
 * the views and registers this activity for request-service messages, and onResume checks for or
 * starts loading the video reward and acts on one-shot intent extras that click a button
 * automatically. A buy click queries the inventory, and its listener shows a single-choice dialog.
 * Every dialog's button taps arrive in onDialogButtonClick, told apart by fragment tag, and a
 * confirmed choice is returned to the caller as the selected_sku result. Message codes from the
 * request services refresh the balance or deliver the reward provider.
 */
package com.galvidex.sideline.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.BaseActionBarFragmentActivity;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.voice.managers.VoiceManager;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.List;

import app.ads.AppUtils;
import app.ads.AdLoader;
import app.ads.AdManager;
import app.ads.FlurryManager2;
import app.ads.IabHelper;
import app.ads.IabResult;
import app.ads.Inventory;
import app.ads.MessageHandler;
import app.ads.MenuFragment;
import app.ads.PhoneUtils;
import app.ads.AccountManagerHolder;
import app.ads.BillingManager;
import app.ads.DialogHelper;
import app.ads.FileLogger;
import app.ads.ProductCatalog;
import app.ads.PurchaseCallback;
import app.ads.Request2;
import app.ads.RequestService;
import app.ads.RequestService2;
import app.ads.RewardRequest;
import app.ads.VideoRewardUpdater;
import app.ads.WaterfallType;

/**
 * Activity that displays the balance and different actions to get minutes
 * (buy, rewarded tasks)
 */
public class GetMinutes extends BaseActionBarFragmentActivity implements
		View.OnClickListener, MessageHandler, DialogHelper.DialogListener {

	private TextView videoRewardText;
	private TextView buyMinutesButton;
	private TextView tapjoyEarnText;
	private TextView balanceText;
	/**
	 * Purchase currently highlighted in the buy dialog; set to the first SKU when the dialog is
	 * shown and replaced on each row tap.
	 */
	private PurchaseCallback selectedPurchase;
	private Inventory inventory;
	/**
	 * Product ids in catalog order; a row position from the buy dialog is used directly as an
	 * index into this list.
	 */
	private List<String> skuList;
	/**
	 * True while this screen has started a reward load and a timed event that has not been ended
	 * yet, so the event is ended exactly once, either by the 2086 message or by onDestroy.
	 */
	private boolean videoRewardRequested;
	private ProgressBar videoRewardProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.get_minutes);

		videoRewardProgress = (ProgressBar) findViewById(R.id.video_reward_progress);
		tapjoyEarnText = ((TextView) findViewById(R.id.tapjoy_earn_minutes));
		tapjoyEarnText.setOnClickListener(this);
		videoRewardText = ((TextView) findViewById(R.id.video_reward));
		videoRewardText.setOnClickListener(this);
		buyMinutesButton = ((TextView) findViewById(R.id.buy_minutes));
		// When Play Services is unavailable the buy button gets no listener, so a later
		// performClick on it does nothing.
		if (TFApplication.getInstance2().isPlayServicesAvailable()) {
			buyMinutesButton.setOnClickListener(this);
		} else {
			buyMinutesButton.setVisibility(View.GONE);
		}

		balanceText = ((TextView) findViewById(R.id.balance));

		// Shows the balance once up front; later changes arrive through onSuccessMessage after the
		// handlers below are registered.
		updateMinutesBalance();

		inventory = BillingManager.getInstance().getInventory();
		skuList = ProductCatalog.getProductIds(ProductCatalog.getProducts());

		registerMessageHandlers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		RewardRequest previousProvider = AdManager.getInstance()
				.getLocationProvider();
		// A reward that is already ready ends the availability event at once with "yes"; otherwise
		// the button is disabled and a progress spinner shown until handleMessage2 gets a
		// provider.
		if (previousProvider != null && previousProvider.isRewardReady()) {
			FlurryManager2.getInstance().startTimedEvent(
					"Ads screen videoreward availability", true);
			FlurryManager2.getInstance().recordParameterEndTimed(
					"Ads screen videoreward availability",
					"available",
					"yes", true);
		} else {
			videoRewardText.setEnabled(false);
			videoRewardProgress.setVisibility(View.VISIBLE);
			videoRewardText.setText(getString(R.string.checking_for_video));
			// Starts a load only if none is running, and only then marks the timed event as owned
			// by this screen.
			if (!AdLoader.isLoaded(WaterfallType.VIDEO_REWARD)) {
				AdLoader.load(WaterfallType.VIDEO_REWARD);
				FlurryManager2.getInstance().startTimedEvent(
						"Ads screen videoreward availability", true);
				videoRewardRequested = true;
			}
		}

		// Each extra is removed after use so a later onResume does not repeat the click.
		if (getIntent().getBooleanExtra("show_purchase_list", false)) {
			buyMinutesButton.performClick();
			getIntent().removeExtra("show_purchase_list");
		}

		// The video extra is acted on only when a reward is ready; otherwise it stays on the
		// intent and can fire on a later resume.
		if (previousProvider != null && previousProvider.isRewardReady()) {
			if (getIntent().getBooleanExtra("open_video_reward", false)) {
				videoRewardText.performClick();
				getIntent().removeExtra("open_video_reward");
			}
		}

		if (getIntent().getBooleanExtra("open_partner_offers", false)) {
			tapjoyEarnText.performClick();
			getIntent().removeExtra("open_partner_offers");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A load still running when the screen goes away is cancelled, and an event this screen
		// started is closed as "no".
		if (AdLoader.isLoaded(WaterfallType.VIDEO_REWARD)) {
			AdLoader.cancel(WaterfallType.VIDEO_REWARD);
			if (videoRewardRequested) {
				FlurryManager2.getInstance().recordParameterEndTimed(
						"Ads screen videoreward availability",
						"available",
						"no", true);
				videoRewardRequested = false;
			}
		}

		RequestService.getInstance().removeListener(this);
	}

	@Override
	protected void homeButtonPressed() {
		startActivity(getLastUsedMainActivity());
	}

	@Override
	protected boolean isStartedFromDrawer() {
		Intent intent = getIntent();
		// A missing extra or a null intent both count as not started from the drawer.
		if (intent != null && intent.hasExtra("started_from_drawer")) {
			return intent.getBooleanExtra("started_from_drawer", false);
		} else {
			return false;
		}
	}

	@Override
	public MenuFragment.MenuSection getMenuSection() {
		return MenuFragment.MenuSection.GET_MINTUES;
	}

	@Override
	protected String getActionBarTitle() {
		return getString(R.string.get_minutes);
	}

	@Override
	protected boolean hasMOS() {
		return false;
	}

	@Override
	protected int getHomeIconRes() {
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No break here: after logging, control falls into the video_reward case so partner offers
		// share the network and active-call checks, and the id test below keeps the Watch Video
		// log to real video taps.
		case R.id.tapjoy_earn_minutes: {
			PhoneUtils.logTapEvent("Partner Offers");
		}
		case R.id.video_reward: {
			if (v.getId() == R.id.video_reward) {
				PhoneUtils.logTapEvent("Watch Video");
			}
			if (AppUtils.isAnyNetworkConnected()) {
				// Earning is blocked during an active call; with billing set up the dialog offers
				// Buy Minutes, whose positive button re-enters the buy flow in
				// onDialogButtonClick, otherwise it offers only cancel.
				if (VoiceManager.getInstance().isCallActive()) {
					if (BillingManager.getInstance().isSetupSuccessful()) {
						DialogHelper.showDialog(getSupportFragmentManager(),
								DialogHelper.createDialog(
										getString(R.string.cannot_earn_minutes_while_on_call),
										null, DialogInterface.BUTTON_POSITIVE,
										getString(R.string.button_buy_minutes),
										getString(R.string.no_thanks)),
								"no_earning_allowed_dialog");
					} else {
						DialogHelper.showDialog(
								getSupportFragmentManager(),
								DialogHelper.createDialog(
										getString(R.string.cannot_earn_minutes_while_on_call_old_GP),
										null, DialogInterface.BUTTON_POSITIVE,
										getString(R.string.cancel)),
								"no_earning_allowed_dialog");
					}
				} else {
					if (v.getId() == R.id.tapjoy_earn_minutes) {
						TapjoyConnect.getTapjoyConnectInstance().showOffers();
					} else {
						AdLoader.loadWithListener(WaterfallType.VIDEO_REWARD,
								AdManager.getInstance().getLocationProvider());
					}
				}
			} else {
				showNoInternetDialog();
			}
			break;
		}
		case R.id.buy_minutes: {
			PhoneUtils.logTapEvent("Buy Minutes");
			if (AppUtils.isAnyNetworkConnected()) {
				String accountName = AccountManagerHolder.getInstance4()
						.getGoogleAccountName();
				// A Google account name is required before billing; null or empty shows the
				// account dialog instead.
				if (!TextUtils.isEmpty(accountName)) {
					if (BillingManager.getInstance().isSetupSuccessful()) {
						// The loading dialog goes up before the asynchronous query, and
						// InventoryLoadListener removes it by the same tag.
						DialogHelper.showDialog(
								getSupportFragmentManager(),
								DialogHelper.createLoadingDialog(this),
								"loading_progress_dialog");
						BillingManager.getInstance().queryInventory(
								new InventoryLoadListener());
					} else {
						DialogHelper.showDialog(
								getSupportFragmentManager(),
								DialogHelper.createDialog(
										getString(R.string.update_play_store),
										null), null);
					}
				} else {
					DialogHelper.showDialog(
							getSupportFragmentManager(),
							DialogHelper.createDialog(
									getString(R.string.google_account_needed_to_buy_minutes),
									getString(R.string.title_account_missing),
									-1,
									getString(R.string.button_show_me),
									getString(R.string.cancel)),
							"no_google_account_dialog");
				}
			} else {
				showNoInternetDialog();
			}
			break;
		}
		}
	}

	@Override
	public void onDialogButtonClick(int buttonId, DialogFragment dialog) {
		super.onDialogButtonClick(buttonId, dialog);
		// Dialogs are told apart by the tag passed to showDialog when they were shown.
		if ("buy_minutes_dialog".equals(dialog.getTag())) {
			switch (buttonId) {
			// BUTTON_POSITIVE and BUTTON_NEGATIVE are negative platform constants, so any
			// non-negative buttonId is a list row.
			case DialogInterface.BUTTON_POSITIVE: /* purchase */
				FileLogger.getInstance().info(
						"request purchase: " + selectedPurchase.getSku());
				// Hands the chosen SKU back to whichever activity started this one for a result,
				// then closes.
				Intent intent = new Intent();
				intent.putExtra("selected_sku", selectedPurchase.getSku());
				setResult(RESULT_OK, intent);
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE: /* cancel */
				// do nothing
				break;
			// Row position maps straight to skuList: tapping the third row gives buttonId 2 and
			// selects skuList.get(2).
			default: /* list item selected */
				selectedPurchase = inventory.getPurchase(skuList.get(buttonId));
				break;
			}
		} else if ("no_internet_dialog".equals(dialog.getTag())) {
			switch (buttonId) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent intentSettings = new Intent(
						Settings.ACTION_WIRELESS_SETTINGS);
				startActivityForResult(intentSettings, 1028);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				finish();
				break;
			default:
				break;
			}
		} else if ("no_google_account_dialog".equals(dialog.getTag())) {
			switch (buttonId) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent intentSettings = new Intent(
						Settings.ACTION_SYNC_SETTINGS);
				startActivityForResult(intentSettings, 1028);
				break;
			default:
				break;
			}
			// Runs for every button of this dialog, after the sync settings screen is launched if
			// positive was pressed.
			finish();
		} else if ("no_earning_allowed_dialog".equals(dialog.getTag())) {
			switch (buttonId) {
			case DialogInterface.BUTTON_POSITIVE:
				findViewById(R.id.buy_minutes).performClick();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		switch (msg.what) {
		// These codes only refresh the balance and report the message as handled; all other codes
		// defer to the superclass result.
		case 2097:
		case 2099:
		case 2106:
			updateMinutesBalance();
			break;
		default:
			return super.onSuccessMessage(msg);
		}
		return true;
	}

	/**
	 * All four registrations use priority 0; onDestroy removes this listener from RequestService.
	 */
	private void registerMessageHandlers() {
		RequestService2.getInstance().addListenerWithPriority(2106, this, 0);
		RequestService2.getInstance().addListenerWithPriority(2099, this, 0);
		RequestService2.getInstance().addListenerWithPriority(2097, this, 0);
		RequestService.getInstance().addListener(2086, this, 0);
	}

	@Override
	protected boolean showsHomeButton() {
		return true;
	}

	private void showNoInternetDialog() {
		DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper
				.createDialog(getString(R.string.error_get_minutes_no_internet_body),
						getString(R.string.error_no_internet_title),
						-1,
						getString(R.string.menu_item_settings),
						getString(R.string.cancel)), "no_internet_dialog");
	}

	/**
	 * Inventory query callback that shows the purchase dialog or an error
	 * message
	 */
	class InventoryLoadListener implements IabHelper.QueryInventoryFinishedListener {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// The loading dialog is removed whether the query succeeded or failed.
			DialogHelper.removeDialog(getSupportFragmentManager(),
					"loading_progress_dialog");
			if (result.isSuccess()) {
				// Takes the manager's inventory rather than the inv argument, replacing the one
				// read in onCreate.
				inventory = BillingManager.getInstance().getInventory();
				showPurchaseDialog();
			} else {
				Toast.makeText(GetMinutes.this, R.string.inventor_query_failed,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Single-choice list dialog with buy and cancel buttons, built from fragment arguments.
	 */
	public static class MinutesChoiceDialog extends DialogHelper.BaseDialogFragment {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return buildDialog(savedInstanceState);
		}

		/**
		 * Items and button labels go into the arguments bundle, so buildDialog can read them back
		 * through getSavedArguments when the fragment is recreated.
		 */
		private static DialogFragment newInstance(CharSequence[] items,
				CharSequence positiveText, CharSequence negativeText) {
			Bundle bundle = new Bundle();
			bundle.putCharSequenceArray("items", items);
			bundle.putCharSequence("positiveButtonText", positiveText);
			bundle.putCharSequence("negativeButtonText", negativeText);
			DialogFragment fragment = new MinutesChoiceDialog();
			fragment.setArguments(bundle);
			return fragment;
		}

		public AlertDialog buildDialog(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle savedArguments = getSavedArguments(savedInstanceState);
			CharSequence positiveButtonText = savedArguments
					.getCharSequence("positiveButtonText");
			CharSequence negativeButtonText = savedArguments
					.getCharSequence("negativeButtonText");

			ArrayAdapter<CharSequence> arrayAdapter = new ArrayAdapter<CharSequence>(
					getActivity(), R.layout.minutes_and_points_layout,
					android.R.id.text1, savedArguments
							.getCharSequenceArray("items"));

			// Row 0 starts checked, matching selectedPurchase being set to the first SKU in
			// showPurchaseDialog; this fragment is the listener for row taps and both buttons.
			return new AlertDialog.Builder(getActivity())
					.setSingleChoiceItems(arrayAdapter, 0, this)
					.setNegativeButton(negativeButtonText, this)
					.setPositiveButton(positiveButtonText, this).create();
		}
	}

	private void updateMinutesBalance() {
		// Converts seconds to whole minutes with truncation: 150 seconds gives 150000 / 60000 = 2;
		// the long multiply keeps large second counts from overflowing int.
		balanceText.setText(Html.fromHtml(getString(R.string.minutes_remaining,
				(VoiceManager.getInstance().getRemainingSeconds() * 1000L) / 60000)));
	}

	private void showPurchaseDialog() {
		List<CharSequence> items = new ArrayList<CharSequence>();
		// SKUs with no purchase in the inventory produce no row.
		for (String sku : skuList) {
			PurchaseCallback purchase = inventory.getPurchase(sku);
			if (purchase != null) {
				items.add(getString(R.string.description_buy_item,
						purchase.getTitle(), purchase.getPrice()));
			}
		}
		selectedPurchase = inventory.getPurchase(skuList.get(0));
		// The inventory callback can arrive after the user has left, so nothing is shown on a
		// finishing activity.
		if (!isFinishing()) {
			if (!items.isEmpty()) {
				DialogHelper.showDialog(getSupportFragmentManager(),
						MinutesChoiceDialog.newInstance(
								items.toArray(new CharSequence[items.size()]),
								getString(R.string.button_buy_minutes),
								getString(R.string.button_cancel)),
						"buy_minutes_dialog");
			} else {
				Toast.makeText(this, getString(R.string.inventor_query_failed),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onPageSelected(int position) {
		// do nothing
	}

	@Override
	public void handleMessage2(Request2 request, Message msg) {
		switch (msg.what) {
		case 2086: {
			// msg.obj may be null, which is recorded as "no"; the provider is stored on AdManager
			// so onResume and video clicks see it.
			RewardRequest locationProvider = (RewardRequest) msg.obj;
			AdManager.getInstance().setLocationProvider(locationProvider);
			if (videoRewardRequested) {
				FlurryManager2.getInstance().recordParameterEndTimed(
						"Ads screen videoreward availability",
						"available",
						locationProvider == null ? "no"
								: "yes", true);
				videoRewardRequested = false;
			}
			// View updates are posted to the UI thread because they touch this activity's widgets.
			runOnUiThread(new VideoRewardUpdater(this, locationProvider));
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Static accessors give code outside this class access to the private video reward views.
	 */
	public static ProgressBar getVideoRewardProgress(GetMinutes getMinutes) {
		return getMinutes.videoRewardProgress;
	}

	public static TextView getVideoRewardText(GetMinutes getMinutes) {
		return getMinutes.videoRewardText;
	}
}
