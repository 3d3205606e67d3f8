/*
 * Activity that lists the ad library's debug settings and lets a tester change them one row at a
 * time. onCreate copies test mode, network, refresh period and four flags from AdPreferences into
 * fields. Item clicks and RefreshPeriodDialog edit only those fields, and they reach AdPreferences
 * only when the save button is pressed, which then requests an ad and closes the screen. Other
 * rows (location, IP, country, device ids, caches, native fetch) write to preferences or caches as
 * soon as their action or dialog is confirmed. SettingsAdapter.getView and onItemClick both switch
 * on the same row positions, so they must stay aligned with the order of the option string array.
 */
package com.galvidex.adlib.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvidex.adlib.ui.AdView.AdType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.ads.AdManager;
import app.ads.AdPreferences;
import app.ads.AppLogger;
import app.ads.AppLogger.LogArea;
import app.ads.AppResources.IntegerRes;
import app.ads.AppResources.IdRes;
import app.ads.AppResources.LayoutRes;
import app.ads.AppResources.StringRes;
import app.ads.CryptoHelper;
import ads.DeviceIdSelectListener;
import app.ads.GeoLocation;
import app.ads.GetAdResponseCache;
import ads.LoadingTask;
import ads.NetworkChoiceListener;
import ads.ValueSaveListener;

public class AdsSupportScreen extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private SettingsAdapter settingsAdapter;
	/**
	 * Index into networkNames of the chosen network; 0 is the "none" entry, which is also the
	 * fallback when the saved network is not in the list.
	 */
	private int selectedNetworkIndex;
	private String[] networkNames;
	/**
	 * Refresh period held in milliseconds; rows show it in whole minutes, so 300000 is displayed
	 * as 5.
	 */
	private long refreshPeriodMs;
	/**
	 * Pending values edited on this screen; if the activity is left without pressing save they are
	 * dropped and AdPreferences keeps its old values.
	 */
	private boolean adTestMode;
	private boolean useRandomDeviceIds;
	private boolean fastFullscreenAd;
	private boolean fastSupportScreen;
	private boolean saveAdImages;

	/**
	 * Static accessor that writes the selection index of the given screen and returns the same
	 * value, so a caller can set and use it in one expression.
	 */
	public static int setSelectedNetworkIndex(AdsSupportScreen screen, int index) {
		screen.selectedNetworkIndex = index;
		return index;
	}

	/**
	 * Returns the screen's own array instance, not a copy, so writes to it change what the chooser
	 * and the save button use.
	 */
	public static String[] getNetworkNames(AdsSupportScreen screen) {
		return screen.networkNames;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.ads_test_mode);
		// Row positions come from the order of this string array; getView and onItemClick assume
		// the same order.
		settingsAdapter = new SettingsAdapter(getResources().getStringArray(IntegerRes.ad_test_suport_options));
		ListView settingsList = (ListView) findViewById(IdRes.my_list);
		Button saveBtn = (Button) findViewById(IdRes.bt_save);

		List<String> networks = new ArrayList<String>();
		// "none" goes first so index 0 always exists and can serve as the fallback selection.
		networks.add("none");

		ArrayList<Set<String>> networksList = new ArrayList<Set<String>>();
		networksList.add(AdManager.getInstance().getDeviceInfo().getNetworks(AdType.BANNER));
		networksList.add(AdManager.getInstance().getDeviceInfo().getNetworks(AdType.RECT));
		networksList.add(AdManager.getInstance().getDeviceInfo().getNetworks(AdType.FULL_SCREEN));
		networksList.add(AdManager.getInstance().getDeviceInfo().getNetworks(AdType.NATIVE_AD));

		// Merges the network sets of the four ad types in the order added, skipping names already
		// present; with BANNER {a,b} and RECT {b,c} the list becomes none,a,b,c. Order inside each
		// set follows the set's own iteration order.
		for (Set<String> set : networksList) {
			for (String item : set) {
				if (!networks.contains(item)) {
					networks.add(item);
				}
			}
		}

		// These two names are never offered as choices; List.remove(Object) drops the first match
		// and does nothing if the name is absent.
		networks.remove("inline");
		networks.remove("pinger");
		// indexOf gives -1 when the saved network is not among the choices, and the next line maps
		// that to 0 so networkNames[selectedNetworkIndex] never goes out of range.
		selectedNetworkIndex = networks.indexOf(AdPreferences.getInstance().getAdNetwork());
		selectedNetworkIndex = selectedNetworkIndex == -1 ? 0 : selectedNetworkIndex;

		networkNames = new String[networks.size()];
		networkNames = networks.toArray(networkNames);

		// Snapshot of the stored settings; the adapter reads these fields when it draws rows, so
		// they must be set before the adapter is attached below.
		refreshPeriodMs = AdPreferences.getInstance().getAdServerConnectTime();
		adTestMode = AdPreferences.getInstance().isAdTestMode();
		useRandomDeviceIds = AdPreferences.getInstance().isUseRandomDeviceIds();
		fastSupportScreen = AdPreferences.getInstance().isFastSupportScreen();
		fastFullscreenAd = AdPreferences.getInstance().isFastFullscreenAd();
		saveAdImages = AdPreferences.getInstance().isSaveAdImages();

		// The version label is built by filling the string resource's format with the two literal
		// arguments.
		String appName = String.format(getString(StringRes.adlib_version_number),	"13.5", "1");
		TextView versionLbl = (TextView) findViewById(IdRes.version);
		versionLbl.setText(appName);

		settingsList.setAdapter(settingsAdapter);
		saveBtn.setOnClickListener(this);
		settingsList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All pending fields are written to AdPreferences first; only then is an ad requested and
		// the activity finished.
		if (v.getId() == IdRes.bt_save) {
			AdPreferences.getInstance().setAdTestMode(adTestMode);
			// Saves the literal name "none" when index 0 is selected.
			AdPreferences.getInstance().setAdNetwork(networkNames[selectedNetworkIndex]);
			AdPreferences.getInstance().setAdServerConnectTime(refreshPeriodMs);
			AdPreferences.getInstance().setUseRandomDeviceIds(useRandomDeviceIds);
			AdPreferences.getInstance().setFastSupportScreen(fastSupportScreen);
			AdPreferences.getInstance().setFastFullscreenAd(fastFullscreenAd);
			AdPreferences.getInstance().setSaveAdImages(saveAdImages);
			AdManager.getInstance().requestAd(true);
			finish();
		}
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		// Id 1 is the non-cancelable loading dialog opened by row 11 through the managed
		// showDialog API, which builds it on first use and reuses it for later calls with the same
		// id.
		switch (id) {
		case 1: {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(StringRes.loading));
			progressDialog.setCancelable(false);
			return progressDialog;
		}
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AlertDialog.Builder networkChooser;

		// Each case matches the row at the same position in getView; adding or reordering options
		// means changing both switches.
		switch (position) {
		case 0: {
			final CheckedTextView checkbox = (CheckedTextView) view.findViewById(IdRes.checked_text_view);
			// Checkbox rows read the current check state from the tapped row, invert it, store it
			// in the field and push it back to the view, so field and view stay in step until
			// save.
			adTestMode = !checkbox.isChecked();
			checkbox.setChecked(adTestMode);
		}
			break;
		case 1: {
			// Single-choice dialog preselects the current index; the listener is given the
			// activity and the tapped row view.
			networkChooser = new AlertDialog.Builder(AdsSupportScreen.this);
			networkChooser.setTitle("Pick a network");
			networkChooser.setSingleChoiceItems(networkNames, selectedNetworkIndex, new NetworkChoiceListener(AdsSupportScreen.this, view));
			AlertDialog networkChooserDailog = networkChooser.create();
			networkChooserDailog.show();
		}
			break;
		case 2: {
			// Each editing dialog receives the tapped row view so it can rewrite that row's info
			// text after a save without redrawing the list.
			RefreshPeriodDialog refreshDialog = new RefreshPeriodDialog(this, view);
			refreshDialog.show();
		}
			break;
		case 3: {
			LocationDialog locDialog = new LocationDialog(this, view);
			locDialog.show();
		}
			break;
		case 4: {
			IpDialog ipDialog = new IpDialog(this, view);
			ipDialog.show();
		}
			break;
		case 5: {
			CountryDialog countryCodeDialog = new CountryDialog(this, view);
			countryCodeDialog.show();
		}
			break;
		case 6: {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setTitle("Random Device Ids");
			// Items are the stored random device ids; the listener receives this activity.
			b.setItems(AdPreferences.getInstance().getRandomDeviceIds(), new DeviceIdSelectListener(this));
			b.create().show();
		}
			break;
		case 7: {
			RandomDeviceIdDialog randomDeviceIdDialog = new RandomDeviceIdDialog(this);
			randomDeviceIdDialog.show();
		}
			break;
		case 8: {
			// Clears the stored device id list at once, without a confirmation and without waiting
			// for save.
			AdPreferences.getInstance().clearRandomDeviceIds();
		}
			break;
		case 9: {
			// Empties the response cache at once; the save button is not needed for this row.
			GetAdResponseCache.getInstance().clear();
		}
			break;
		case 10: {
			final CheckedTextView checkbox = (CheckedTextView) view.findViewById(IdRes.checked_text_view);
			useRandomDeviceIds = !checkbox.isChecked();
			checkbox.setChecked(useRandomDeviceIds);
		}
			break;
		case 11: {
			// Shows the managed progress dialog with id 1, then starts LoadingTask with this
			// activity.
			showDialog(1);
			new LoadingTask(this).execute();
		}
			break;
		case 12: {
			final CheckedTextView checkbox = (CheckedTextView) view.findViewById(IdRes.checked_text_view);
			fastSupportScreen = !checkbox.isChecked();
			checkbox.setChecked(fastSupportScreen);
		}
			break;
		case 13: {
			final CheckedTextView checkbox = (CheckedTextView) view.findViewById(IdRes.checked_text_view);
			fastFullscreenAd = !checkbox.isChecked();
			checkbox.setChecked(fastFullscreenAd);
		}
			break;
		case 14: {
			final CheckedTextView checkbox = (CheckedTextView) view.findViewById(IdRes.checked_text_view);
			saveAdImages = !checkbox.isChecked();
			checkbox.setChecked(saveAdImages);
		}
			break;
		// Rows 15 and 18 share one numeric input dialog; the position picks the title and the
		// initial value, and is passed to ValueSaveListener with the input field. The cancel
		// button has no listener, so it only closes the dialog.
		case 15:
		case 18: {
			networkChooser = new AlertDialog.Builder(AdsSupportScreen.this);
			networkChooser.setTitle(getString(position == 18 ? StringRes.override_native_ad_display_time
					: StringRes.history_limit_dialog_title));

			final EditText input = new EditText(this);
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			input.setText(String.valueOf(position == 18 ? AdPreferences.getInstance().getNativeAdMinDisplayTime() : AdPreferences
					.getInstance().getAdHistoryLimit()));
			networkChooser.setView(input);
			networkChooser.setPositiveButton(getString(StringRes.ok), new ValueSaveListener(this, input, position));
			networkChooser.setNegativeButton(getString(StringRes.cancel), null);
			networkChooser.show();
		}
			break;
		case 16: {
			Intent activity = new Intent(this, AdHistoryActivity.class);
			startActivity(activity);
		}
			break;

		case 17: {
			CheckedTextView enableNativeAdFetch = (CheckedTextView) view.findViewById(IdRes.checked_text_view);
			// Unlike the other checkbox rows, this one writes to AdPreferences on every tap
			// instead of waiting for save, and logs the new state.
			enableNativeAdFetch.toggle();
			AdPreferences.getInstance().setEnableNativeAdFetch(enableNativeAdFetch.isChecked());
			AppLogger.getInstance().logInfo(LogArea.INA, "Native ad enabled: " + enableNativeAdFetch.isChecked());
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter with one row per option string; each row is drawn from the activity's pending fields
	 * or from AdPreferences, depending on position.
	 */
	class SettingsAdapter extends BaseAdapter {
		String[] options;
		LayoutInflater inflater;

		public SettingsAdapter(String[] options) {
			this.options = options;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// A null options array gives an empty list instead of a crash.
			return options == null ? 0 : options.length;
		}

		@Override
		public Object getItem(int position) {
			return options[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so each row starts
			// from the layout's default visibilities before its case adjusts them.
			View v = inflater.inflate(LayoutRes.ads_test_mode_list_item, null);
			TextView tvTitle = (TextView) v.findViewById(IdRes.itemTitle);
			TextView tvInfo = (TextView) v.findViewById(IdRes.itemInfo);
			CheckedTextView checkbox = (CheckedTextView) v.findViewById(IdRes.checked_text_view);
			String title = options[position];

			// Checkbox rows hide the title and info texts and show the CheckedTextView; the other
			// rows keep the layout's title and info.
			switch (position) {
			case 0: {
				tvInfo.setVisibility(View.GONE);
				tvTitle.setVisibility(View.GONE);
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setText(title);
				checkbox.setChecked(adTestMode);
			}
				break;
			case 1: {
				tvTitle.setText(title);
				// Shows the pending selection, not the saved one, so it reflects choices made
				// before pressing save.
				tvInfo.setText(String.format(getString(StringRes.selected_network), networkNames[selectedNetworkIndex]));
			}
				break;
			case 2: {
				tvTitle.setText(title);
				// Integer division to minutes: 90000 ms shows as 1.
				tvInfo.setText(String.format(getString(StringRes.refresh_period), refreshPeriodMs / (60 * 1000)));
			}
				break;
			case 3: {
				Location location = AdPreferences.getInstance().getCachedLocation();
				String locStr = "Disable";

				// Shows "Disable" unless location use is on and a cached location exists;
				// otherwise shows latitude,longitude.
				if (AdPreferences.getInstance().isUseLocation() && location != null) {
					locStr = location.getLatitude() + "," + location.getLongitude();
				}

				tvTitle.setText(title);
				tvInfo.setText(locStr);
			}
				break;
			case 4: {
				String ip = "Disable";

				// The stored IP is shown only while IP use is on.
				if (AdPreferences.getInstance().isUseIp()) {
					ip = AdPreferences.getInstance().getIp();
				}

				tvTitle.setText(title);
				tvInfo.setText(ip);
			}
				break;
			case 5: {
				GeoLocation location = AdPreferences.getInstance().getCountry();
				String countryCode = "Disable";

				// Joins the location id and the two country codes with commas, matching what
				// CountryDialog writes to the row after a save.
				if (AdPreferences.getInstance().isUseCountry() && location != null) {
					countryCode = location.getLocationId() + "," + location.getCountryCode() + "," + location.getCountryCode3();
				}

				tvTitle.setText(title);
				tvInfo.setText(countryCode);
			}
				break;
			case 6: {
				tvTitle.setText(title);
				tvInfo.setText("Click to view the list");
			}
				break;
			case 7: {
				tvTitle.setText(title);
			}
				break;
			case 8: {
				tvTitle.setText(title);
			}
				break;
			case 9: {
				tvTitle.setText(title);
			}
				break;
			case 10: {
				tvInfo.setVisibility(View.GONE);
				tvTitle.setVisibility(View.GONE);
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setText(title);
				checkbox.setChecked(useRandomDeviceIds);
			}
				break;
			case 11: {
				tvInfo.setVisibility(View.VISIBLE);
				checkbox.setVisibility(View.GONE);
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
				// Passes a resource id, so TextView.setText(int) looks the text up from resources.
				tvInfo.setText(StringRes.adlib_logs_setting);
			}
				break;
			case 12: {
				tvInfo.setVisibility(View.GONE);
				tvTitle.setVisibility(View.GONE);
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setText(title);
				checkbox.setChecked(fastSupportScreen);
			}
				break;
			case 13: {
				tvInfo.setVisibility(View.GONE);
				tvTitle.setVisibility(View.GONE);
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setText(title);
				checkbox.setChecked(fastFullscreenAd);
			}
				break;
			case 14: {
				tvInfo.setVisibility(View.GONE);
				tvTitle.setVisibility(View.GONE);
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setText(title);
				checkbox.setChecked(saveAdImages);
			}
				break;
			case 15: { // history limit
				tvTitle.setText(title);
			}
				break;
			case 16: {
				tvTitle.setText(title);
			}
				break;
			case 17: {
				tvInfo.setVisibility(View.GONE);
				tvTitle.setVisibility(View.GONE);
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setText(title);
				// Row 17 has no pending field, so its state is read straight from AdPreferences.
				checkbox.setChecked(AdPreferences.getInstance().isEnableNativeAdFetch());
			}
				break;
			case 18: { // override native ad display time
				tvTitle.setText(title);
			}
				break;
			default:
				break;
			}
			return v;
		}
	}



	/**
	 * Dialog to set the refresh period in minutes or fall back to the default; a valid entry
	 * updates refreshPeriodMs and the row text, but nothing is persisted until the activity's save
	 * button.
	 */
	class RefreshPeriodDialog extends Dialog implements View.OnClickListener, TextView.OnEditorActionListener {
		Button										doneButton;
		EditText									inputEditText;
		CheckBox									defaultCheckBox;
		View										listItemView;

		public RefreshPeriodDialog(Context context, View listItemView) {
			super(context);
			this.listItemView = listItemView;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(LayoutRes.refresh_period_dialog);
			defaultCheckBox = (CheckBox) findViewById(IdRes.cb_default);
			inputEditText = (EditText) findViewById(IdRes.edit_text_input);
			doneButton = (Button) findViewById(IdRes.bt_done);
			inputEditText.setOnEditorActionListener(this);
			inputEditText.addTextChangedListener(new PeriodTextWatcher());
			defaultCheckBox.setOnClickListener(this);
			doneButton.setOnClickListener(this);
			// The input is disabled while "default" is checked, since its value would be ignored.
			inputEditText.setEnabled(!defaultCheckBox.isChecked());
		}

		private void saveRefreshPeriod() {
			String periodStr = inputEditText.getText().toString();
			TextView tvInfo = (TextView) listItemView.findViewById(IdRes.itemInfo);

			// The default checkbox wins over any typed value and loads the default connect time
			// from preferences.
			if (defaultCheckBox.isChecked()) {
				refreshPeriodMs = AdPreferences.getInstance().getDefaultConnectTime();
				tvInfo.setText(String.format(getString(StringRes.refresh_period), refreshPeriodMs / (60 * 1000) + ""));
				RefreshPeriodDialog.this.dismiss();
			} else if (!TextUtils.isEmpty(periodStr) && Integer.parseInt(periodStr) > 0) {
				// Drops one leading zero so the row shows "5" rather than "05"; "05" becomes
				// 300000 ms.
				if (periodStr.charAt(0) == '0') { // ignore prefix of '0'
					periodStr = periodStr.substring(1);
				}
				tvInfo.setText(String.format(getString(StringRes.refresh_period), periodStr));
				// Minutes to milliseconds: 5 becomes 300000.
				refreshPeriodMs = Integer.parseInt(periodStr) * 60 * 1000;
				RefreshPeriodDialog.this.dismiss();
			} else {
				Toast.makeText(getContext(), getString(StringRes.invalid_refresh_period), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onClick(View v) {
			final int id = v.getId();

			if (id == IdRes.bt_done) {
				saveRefreshPeriod();
			} else if (id == IdRes.cb_default) {
				// Done is enabled when the default box is checked or the typed value is positive;
				// an empty field with the box unchecked disables it.
				if (TextUtils.isEmpty(inputEditText.getText().toString())) {
					doneButton.setEnabled(defaultCheckBox.isChecked());
				} else {
					doneButton.setEnabled(defaultCheckBox.isChecked() || Integer.parseInt(inputEditText.getText().toString()) > 0);
				}

				inputEditText.setEnabled(!defaultCheckBox.isChecked());
			}
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Saves when the field's IME option is Done; returning false leaves the event to the
			// default handling.
			if (v.getImeOptions() == EditorInfo.IME_ACTION_DONE) {
				saveRefreshPeriod();
			}

			return false;
		}

		class PeriodTextWatcher implements TextWatcher {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			/**
			 * Keeps Done enabled only while the field holds a positive number; clearing the field
			 * disables it.
			 */
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					doneButton.setEnabled(false);
				} else {
					doneButton.setEnabled(Integer.parseInt(s.toString()) > 0);
				}
			}
		}
	}

	/**
	 * Dialog to set an IP override; a checked box here means the override is off, and save writes
	 * to AdPreferences at once.
	 */
	class IpDialog extends Dialog implements View.OnClickListener {
		private Button			saveButton;
		private Button			cancelButton;
		private CheckedTextView	enabledCheckBox;
		private View			listItemView;
		private EditText		ipEditText;

		public IpDialog(Context context, View listItemView) {
			super(context);
			this.listItemView = listItemView;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(LayoutRes.ip_dialog);
			ipEditText = (EditText) findViewById(IdRes.et_ip);
			enabledCheckBox = (CheckedTextView) findViewById(IdRes.checked_text_view);
			saveButton = (Button) findViewById(IdRes.bt_save);
			cancelButton = (Button) findViewById(IdRes.bt_cancel);

			// Checked means disabled, so the box starts as the inverse of the stored use flag.
			enabledCheckBox.setChecked(!AdPreferences.getInstance().isUseIp());

			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			enabledCheckBox.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			final int id = v.getId();

			if (id == IdRes.bt_save) {
				String ip = ipEditText.getText().toString();
				TextView tvInfo = (TextView) listItemView.findViewById(IdRes.itemInfo);

				// When disabled, only the use flag is cleared and the stored IP is left alone;
				// otherwise the typed text is stored as entered, enabled, and shown in the row.
				if (enabledCheckBox.isChecked()) {
					AdPreferences.getInstance().setUseIp(false);
					tvInfo.setText("Disable");
				} else {
					AdPreferences.getInstance().setIp(ip);
					AdPreferences.getInstance().setUseIp(true);
					tvInfo.setText(ip);
				}

				IpDialog.this.dismiss();
			} else if (id == IdRes.bt_cancel) {
				IpDialog.this.dismiss();
			} else if (id == IdRes.checked_text_view) {
				// CheckedTextView does not toggle itself when clicked, so the state is flipped
				// here.
				enabledCheckBox.setChecked(!enabledCheckBox.isChecked());
			}
		}
	}

	/**
	 * Dialog to set a country override from an id and two codes, using the same inverted checkbox
	 * and immediate save as IpDialog.
	 */
	class CountryDialog extends Dialog implements View.OnClickListener {
		private Button			saveButton;
		private Button			cancelButton;
		private CheckedTextView	enabledCheckBox;
		private View			listItemView;
		private EditText		codeIdEditText;
		private EditText		iso2EditText;
		private EditText		iso3EditText;

		public CountryDialog(Context context, View listItemView) {
			super(context);
			this.listItemView = listItemView;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(LayoutRes.dialog_ad_country);
			codeIdEditText = (EditText) findViewById(IdRes.et_code_id);
			iso2EditText = (EditText) findViewById(IdRes.et_code_iso2);
			iso3EditText = (EditText) findViewById(IdRes.et_code_iso3);
			enabledCheckBox = (CheckedTextView) findViewById(IdRes.checked_text_view);
			saveButton = (Button) findViewById(IdRes.bt_save);
			cancelButton = (Button) findViewById(IdRes.bt_cancel);

			enabledCheckBox.setChecked(!AdPreferences.getInstance().isUseCountry());

			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			enabledCheckBox.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			final int id = v.getId();

			if (id == IdRes.bt_save) {
				String code_id = codeIdEditText.getText().toString();
				String code_iso2 = iso2EditText.getText().toString();
				String code_iso3 = iso3EditText.getText().toString();
				TextView tvInfo = (TextView) listItemView.findViewById(IdRes.itemInfo);

				if (enabledCheckBox.isChecked()) {
					AdPreferences.getInstance().setUseCountry(false);
					tvInfo.setText("Disable");
				} else {
					// The three codes are stored as typed and the row shows them joined by commas.
					AdPreferences.getInstance().setCountry(code_id, code_iso2, code_iso3);
					AdPreferences.getInstance().setUseCountry(true);
					tvInfo.setText(code_id + "," + code_iso2 + "," + code_iso3);
				}

				CountryDialog.this.dismiss();
			} else if (id == IdRes.bt_cancel) {
				CountryDialog.this.dismiss();
			} else if (id == IdRes.checked_text_view) {
				enabledCheckBox.setChecked(!enabledCheckBox.isChecked());
			}
		}
	}

	/**
	 * Dialog to set a location override from latitude and longitude text, with the same inverted
	 * checkbox and immediate save as IpDialog.
	 */
	class LocationDialog extends Dialog implements View.OnClickListener {
		private Button			saveButton;
		private Button			cancelButton;
		private CheckedTextView	enabledCheckBox;
		private View			listItemView;
		private EditText		latEditText;
		private EditText		longEditText;

		public LocationDialog(Context context, View listItemView) {
			super(context);
			this.listItemView = listItemView;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(LayoutRes.location_dialog);
			latEditText = (EditText) findViewById(IdRes.et_lat);
			longEditText = (EditText) findViewById(IdRes.et_long);
			enabledCheckBox = (CheckedTextView) findViewById(IdRes.checked_text_view);
			saveButton = (Button) findViewById(IdRes.bt_save);
			cancelButton = (Button) findViewById(IdRes.bt_cancel);

			enabledCheckBox.setChecked(!AdPreferences.getInstance().isUseLocation());

			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			enabledCheckBox.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			final int id = v.getId();

			if (id == IdRes.bt_save) {
				String lat = latEditText.getText().toString();
				String lon = longEditText.getText().toString();
				TextView tvInfo = (TextView) listItemView.findViewById(IdRes.itemInfo);

				if (enabledCheckBox.isChecked()) {
					AdPreferences.getInstance().setUseLocation(false);
					tvInfo.setText("Disable");
				} else {
					// Latitude and longitude are passed as the raw strings from the fields, and
					// the row shows them as typed.
					AdPreferences.getInstance().setLocation(lat, lon);
					AdPreferences.getInstance().setUseLocation(true);
					tvInfo.setText(lat + "," + lon);
				}

				LocationDialog.this.dismiss();
			} else if (id == IdRes.bt_cancel) {
				LocationDialog.this.dismiss();
			} else if (id == IdRes.checked_text_view) {
				enabledCheckBox.setChecked(!enabledCheckBox.isChecked());
			}
		}
	}

	/**
	 * Dialog that adds one entry to the stored random device id list; the generate button fills
	 * the field and save appends its text at once.
	 */
	class RandomDeviceIdDialog extends Dialog implements View.OnClickListener {
		private Button			saveButton;
		private Button			generatorButton;
		private Button			cancelButton;
		private EditText		deviceIdEditText;

		public RandomDeviceIdDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(LayoutRes.random_device_id_dialog);
			deviceIdEditText = (EditText) findViewById(IdRes.et_device_id);
			generatorButton = (Button) findViewById(IdRes.bt_generator);
			saveButton = (Button) findViewById(IdRes.bt_save);
			cancelButton = (Button) findViewById(IdRes.bt_cancel);
			saveButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
			generatorButton.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			final int id = v.getId();

			if (id == IdRes.bt_save) {
				String deviceId = deviceIdEditText.getText().toString();
				AdPreferences.getInstance().addRandomDeviceId(deviceId);
				RandomDeviceIdDialog.this.dismiss();
			} else if (id == IdRes.bt_cancel) {
				RandomDeviceIdDialog.this.dismiss();
			} else if (id == IdRes.bt_generator) {
				// Fills the field with a string from CryptoHelper; the user can still edit it
				// before saving.
				deviceIdEditText.setText(CryptoHelper.randomString());
			}
		}
	}
}
