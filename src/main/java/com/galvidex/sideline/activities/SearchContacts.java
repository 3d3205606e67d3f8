/*
 * Runs a contact search screen: each edit of the search field filters a cursor-backed list of
 * contacts and groups, and a tap on a row either adds a recipient chip (mode 1) or returns the row
 * to the calling activity (modes 0 and 2). In mode 1 the map selectedContacts is the shared state.
 * It sets the title and the Call menu item, supplies the ids the loader leaves out, and decides
 * whether the panel below shows a one-contact conversation or a group looked up in the background.
 * The text after the last chip is the search criteria. The loader starts once in onCreate and is
 * restarted after certain service messages or when the conversation panel closes. A message sent
 * from the panel opens the Conversation activity and finishes this one.
 */
package com.galvidex.sideline.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.beans.ContactAddressAndName;
import com.galvidex.sideline.volley.PingerNetworkImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.ads.AppUtils;
import app.ads.AnalyticsEvents;
import app.ads.AccountManagerHolder;
import app.ads.Assertions;
import app.ads.Assertions;
import app.ads.BuildFlags;
import app.ads.ContactDatabase;
import app.ads.ContactLookupTask;
import app.ads.ContactsFilterProvider;
import app.ads.ContactsLoadRunnable;
import app.ads.ConversationFragment;
import android.support.v4.widget.CursorAdapter;
import app.ads.DbUtils2;
import app.ads.DialogHelper;
import app.ads.FilteredIdCursorLoader;
import app.ads.FirstUseTask;
import app.ads.FlurryManager2;
import app.ads.LoaderTimingCallbacks;
import app.ads.MessageRecord;
import app.ads.PerfEventReporter;
import app.ads.PhoneUtils;
import app.ads.Preconditions;
import app.ads.RequestService2;
import app.ads.TextFreeService;
import android.util.LongSparseArray;

public class SearchContacts extends TFActivity implements TextWatcher,
		AdapterView.OnItemClickListener, Filter.FilterListener, TextView.OnEditorActionListener,
		ConversationFragment.MessageUpdateListener, View.OnClickListener, View.OnTouchListener {

	// encoded string data, decoded at runtime by decodeString
	private static final byte[] ENCODED_STRINGS = {44, -2, 106, 108, 17, -17, 6};
	private static int encodedSeed = 13;

	/**
	 * Shown by onFilterComplete when a typed phone number matches no row; tapping it starts a
	 * ContactLookupTask for that number.
	 */
	private RelativeLayout unmatchedContainer;
	private TextView unmatchedNumberView;

	/**
	 * Taken from the "mode" extra, with 1 as the default. Mode 1 builds a multi-recipient
	 * selection, mode 2 returns one contact or group to the caller, and mode 0 returns a tile item
	 * but refuses ones listed in the tile extras. Any other value leaves the hint and title ids at
	 * -1.
	 */
	private int mode;
	/**
	 * Set in onCreate and read once by logLoadFinished to time the first load, which then resets
	 * it to 0 so restarted loads are never reported.
	 */
	public long searchStartTime;

	private EditText searchField;
	private ListView contactList;
	private ContactsAdapter contactsAdapter;
	private FilterQueryProvider filterQueryProvider;
	/**
	 * Keyed by contact address id; LongSparseArray keeps keys in ascending order, so keyAt(0) is
	 * the smallest id, not the first one picked.
	 */
	private LongSparseArray<ContactAddressAndName> selectedContacts = new LongSparseArray<ContactAddressAndName>();
	private ContactsLoaderCallbacks loaderCallbacks;
	/**
	 * Set only by beforeTextChanged when a single backspace hits a chip, and used in
	 * afterTextChanged to delete the chip's remaining text; -1 means no deletion is pending.
	 */
	private int pendingDeleteStart;
	private int pendingDeleteEnd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_contacts);

		// Start of the timing that logLoadFinished reports.
		searchStartTime = System.currentTimeMillis();
		
		registerMessageHandlers();
		// Must be read before initViews, because updateTitle and updateHint switch on mode.
		mode = getIntent().getIntExtra("mode", 1);
		initViews();
		initAdapter();
		// initLoader rather than restartLoader, so a loader that already exists with id 10 is
		// reused with its earlier arguments.
		startLoader(false);
	}

	/**
	 * Subscribes to the same five message ids that onSuccessMessage answers by restarting the
	 * loader.
	 */
	private void registerMessageHandlers() {
		RequestService2.getInstance().addListener(3010,
				this);
		RequestService2.getInstance().addListener(3011,
				this);
		RequestService2.getInstance().addListener(3012,
				this);

		RequestService2.getInstance().addListener(3017,
				this);
		RequestService2.getInstance().addListener(3018,
				this);
	}

	private void initViews() {
		contactList = (ListView) findViewById(R.id.lv_contacts);
		contactList.setOnItemClickListener(this);
		searchField = (EditText) findViewById(R.id.et_search_contacts);
		// Plain text without suggestions, and multi-line so a row of chips can wrap onto more
		// lines.
		searchField.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				| InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		searchField.addTextChangedListener(this);
		searchField.setOnEditorActionListener(this);
		searchField.setOnTouchListener(this);
		// Must follow the searchField assignment, since updateTitle reads the field through
		// getSearchCriteria.
		updateTitle();
		updateHint();
		unmatchedContainer = (RelativeLayout) findViewById(R.id.unmatched_number_container);
		unmatchedNumberView = (TextView) findViewById(R.id.unmatched_number);
		unmatchedContainer.setOnClickListener(this);
	}

	/**
	 * Returns a new list of the keys in ascending order, so callers may change it;
	 * LookupConversationTask appends to the list it gets.
	 */
	private ArrayList<Long> toIdList(LongSparseArray<?> cache) {
		ArrayList<Long> resultList = new ArrayList<Long>();
		for (int i = 0; i < cache.size(); i++) {
			resultList.add(cache.keyAt(i));
		}
		return resultList;
	}

	/** The picked contacts, which the filtered list leaves out (ContactsFilterProvider). */
	public static ArrayList<Long> getFilterList(SearchContacts activity) {
		return activity.toIdList(activity.selectedContacts);
	}

	/**
	 * Static accessor that gives helper classes the current mode.
	 */
	public static int getMode(SearchContacts activity) {
		return activity.mode;
	}

	/** Queries the contact list again once the conversation is hidden (ContactsLoadRunnable). */
	public static void updateContacts(SearchContacts activity) {
		activity.startLoader(true);
	}

	/**
	 * The adapter starts without a cursor; ContactsLoaderCallbacks swaps one in when a load
	 * finishes. The filter provider receives the activity, and getFilterList reads the picked ids
	 * from it.
	 */
	private void initAdapter() {
		loaderCallbacks = new ContactsLoaderCallbacks(this);
		contactsAdapter = new ContactsAdapter(this);
		contactList.setAdapter(contactsAdapter);
		filterQueryProvider = new ContactsFilterProvider(this);
		contactsAdapter.setFilterQueryProvider(filterQueryProvider);
	}

	@Override
	protected boolean hasMOS() {
		return false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Asks for the keyboard to be shown each time the screen starts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	protected void homeButtonPressed() {
		// Hides the keyboard before the inherited home handling leaves the screen.
		PhoneUtils.hideKeyboard(this, searchField);
		super.homeButtonPressed();
	}

	/**
	 * The arguments carry the current criteria and the picked ids to leave out. With withReset
	 * true, restartLoader throws away the old loader so the new arguments take effect; with false,
	 * initLoader keeps an existing loader and its old arguments.
	 */
	private void startLoader(boolean withReset) {
		Bundle args = new Bundle();
		args.putString("search_criteria", getSearchCriteria());
		args.putSerializable("exclude_contacts",
				toIdList(selectedContacts));
		if (withReset) {
			getSupportLoaderManager().restartLoader(10,
					args, loaderCallbacks);
		} else {
			getSupportLoaderManager().initLoader(10,
					args, loaderCallbacks);
		}

	}

	private void updateHint() {
		int hintID = -1;
		// Modes 0 and 2 share the add-tile hint.
		switch (mode) {
		case 1:
			hintID = R.string.search_screen_edit_text_hint;
			break;

		case 0:
			hintID = R.string.search_screen_edit_text_add_tile_hint;
			break;

		case 2:
			hintID = R.string.search_screen_edit_text_add_tile_hint;
			break;
		default:
			break;
		}
		Preconditions.check(BuildFlags.DEBUG && hintID != -1, "invalid mode: "
				+ mode);
		searchField.setHint(hintID);
	}

	private void updateTitle() {
		int titleID = -1;
		switch (mode) {
		case 0:
			titleID = R.string.search_screen_add_tile_header;
			break;

		// Mode 1 switches to the group title with two or more chips, or with one chip plus typed
		// text. One chip and "jo" gives the group title; one chip alone gives the plain header.
		case 1:
			if (selectedContacts.size() > 1
					|| (selectedContacts.size() == 1 && !TextUtils
							.isEmpty(getSearchCriteria()))) {
				titleID = R.string.search_for_groups_title;
			} else {
				titleID = R.string.search_screen_header_text;
			}
			break;

		case 2:
			titleID = R.string.search_screen_add_group_members_header;
			break;
		default:
			break;
		}
		Preconditions.check(BuildFlags.DEBUG && titleID != -1, "invalid mode: "
				+ mode);
		getSupportActionBar().setTitle(titleID);
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.search_contacts_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// dynamically change the visibility of 'Call' to member
		MenuItem call = menu.findItem(R.id.menu_item_call);
		// Call is visible only with exactly one chip and nothing typed after it, which
		// onOptionsItemSelected relies on when it reads keyAt(0).
		call.setVisible(selectedContacts.size() == 1
				&& TextUtils.isEmpty(getSearchCriteria()));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the hardware search key so it does nothing here; every other key goes to the
		// superclass.
		return keyCode == KeyEvent.KEYCODE_SEARCH || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_call:
			// The Call item is visible only when the selection holds exactly one id, so keyAt(0)
			// is that contact.
			long id = selectedContacts.keyAt(0);
			startActivity(new Intent(this, CallScreen.class).putExtra("contact_address_id", id));
			break;

			
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Cleared on every edit, so a delete left over from an earlier edit never runs.
		pendingDeleteStart = -1;
		pendingDeleteEnd = -1;
		// Finds the chips that overlap the count characters about to be replaced at start.
		ContactSpan[] spans = searchField.getText().getSpans(start,
				start + count, ContactSpan.class);
		// Acts only when text is removed. A full replacement counts only when it is a pure
		// deletion, so the setText calls in onTextChanged and addRecipientSpan, which replace the
		// whole text with non-empty text, do not drop chips.
		if (spans != null && spans.length > 0 && count > 0
				&& (count != s.length() || after == 0) && after < s.length()) {
			for (ContactSpan span : spans) {
				selectedContacts.remove(span.getContactId());
			}
			// A single backspace inside one chip removes the whole chip. If "Ann " is a chip over
			// 0..4 and the space is erased (count 1, after 0), the pending range is 0..3, and
			// after the edit afterTextChanged deletes "Ann". The span is removed here so later
			// lookups no longer find it.
			if (spans.length == 1 && after == 0 && count == 1) {
				pendingDeleteStart = searchField.getText().getSpanStart(
						spans[0]);
				pendingDeleteEnd = searchField.getText().getSpanEnd(spans[0])
						- " ".length();
				searchField.getText().removeSpan(spans[0]);
			}
			// Reopens the panel for the contacts that remain. When none remain, afterTextChanged
			// finds no chips and hides the panel.
			if (selectedContacts.size() > 0) {
				openConversationForSelection();
			}
			updateTitle();
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Does nothing unless the tagged fragment exists. popBackStack undoes the addToBackStack done
	 * in showConversationFragment. The posted ContactsLoadRunnable restarts the loader after the
	 * current callback returns.
	 */
	private void hideConversation() {
		Fragment toDelete = getSupportFragmentManager().findFragmentByTag(
				"tag_fragment_conversation");
		if (toDelete != null) {
			getSupportFragmentManager().popBackStack();
			findViewById(R.id.conversation).setVisibility(View.GONE);
			handler.post(new ContactsLoadRunnable(this));
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Typing at a position before the end of the last chip moves the typed text to the end,
		// trimmed, so chips never contain typed characters. With chip "Ann " and "b" typed at 2,
		// the new text "Anbn " becomes "An" + "n " + "b", which is "Ann b". The watcher's callback
		// for this setText has count equal to the full length, which fails the guard, so the
		// rebuild does not repeat.
		ContactSpan[] spans = searchField.getText().getSpans(0, s.length(),
				ContactSpan.class);
		if (spans != null && spans.length > 0 && count != s.length()
				&& count > 0
				&& start < searchField.getText().getSpanEnd(spans[spans.length - 1])) {
			SpannableStringBuilder ssb = new SpannableStringBuilder(s.subSequence(0, start));
			ssb.append(s.subSequence(start + count, s.length()));
			ssb.append(s.subSequence(start, start + count).toString().trim());
			searchField.setText(ssb);
			searchField.setSelection(ssb.length());
		}
	}
	
	@Override
	public void afterTextChanged(Editable editableText) {
		// The delete fires the watcher again, but the nested beforeTextChanged resets both fields
		// to -1 and the span is already gone, so the delete runs only once.
		if (pendingDeleteStart != -1 && pendingDeleteEnd != -1) {
			searchField.getText().delete(pendingDeleteStart, pendingDeleteEnd);
		}
		ContactSpan[] spans = searchField.getText().getSpans(0,
				searchField.getText().length(), ContactSpan.class);
		// The panel stays open only while the text ends exactly at the last chip; any text typed
		// after the chips hides it so the list can be searched.
		if (spans.length > 0) {
			if (searchField.getText().length() > searchField.getText().getSpanEnd(
					spans[spans.length - 1])) {
				hideConversation();
			} else {
				openConversationForSelection();
			}
		} else {
			hideConversation();
		}
		String searchCriteria = getSearchCriteria();
		updateTitle();
		// With no chips and no trimming or number normalization, the whole text is the criteria,
		// so the extra line spacing that addRecipientSpan adds for chips is removed.
		if (editableText.toString().equals(searchCriteria)) {
			searchField.setLineSpacing(0, 1.0f);
		}
		// With one chip, the Call item depends on whether text follows it, so the menu is rebuilt.
		if (selectedContacts.size() == 1) {
			supportInvalidateOptionsMenu();
		}
		// Passes this activity as the listener so onFilterComplete runs when filtering ends.
		contactsAdapter.getFilter().filter(searchCriteria, this);
		contactList.setSelectionAfterHeaderView();
		logSearchEvent("Search > Types into Search Field");
	}

	/**
	 * Takes the text after the end of the last span that getSpans returns, trimmed. Phone-like
	 * text is normalized. For "Ann 555-1234" with a chip over 0..4, the result is "555-1234",
	 * normalized by PhoneUtils.
	 */
	private String getSearchCriteria() {
		ContactSpan[] spans = searchField.getText().getSpans(0,
				searchField.getText().length(), ContactSpan.class);
		int spanEnd = 0;
		if (spans.length > 0) {
			spanEnd = searchField.getText().getSpanEnd(spans[spans.length - 1]);
		}
		String searchCriteria = searchField.getText()
				.subSequence(spanEnd, searchField.getText().length()).toString()
				.trim();
		if (PhoneUtils.isPhoneNumber(searchCriteria)) {
			searchCriteria = PhoneUtils.normalizeAddress(searchCriteria, true);
		}
		return searchCriteria;
	}

	/**
	 * Each listed id restarts the loader with the current criteria and exclusions, and every
	 * message still reaches the superclass.
	 */
	@Override
	public boolean onSuccessMessage(Message response) {
		switch (response.what) {
		case 3010:
		case 3011:
		case 3012:
		case 3017:
		case 3018:
			startLoader(true);
			break;
		}
		return super.onSuccessMessage(response);
	}

	private void loadContacts() {
		PhoneUtils.executeTask(new FirstUseTask(this), new Void[0]);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Columns used here: 0 row id, 1 name, 2 address, 3 contact id, 4 group value (greater
		// than 0 for a group), 5 picture url, 6 address type, 9 a value compared with 2.
		Cursor cursor = (Cursor) contactsAdapter.getItem(position);
		int isGroup = cursor.getInt(4);
		long itemId = cursor.getLong(0);
		Intent intent;
		switch (mode) {

		case 1:
			if(cursor.getInt(9) == 2) {
				loadContacts();
			}
			if (isGroup == 0) {
				// A contact already picked is ignored, and at most 29 chips are allowed. The put
				// must come before openConversationForSelection so the size check there sees the
				// new contact.
				if (selectedContacts.indexOfKey(itemId) < 0) {
					if (selectedContacts.size() < 29) {
						String name = cursor.getString(1);
						String address = cursor.getString(2);
						ContactAddressAndName addressAndName = new ContactAddressAndName(
								address, TextUtils.isEmpty(name) ? address
										: name);
						selectedContacts.put(itemId, addressAndName);
						openConversationForSelection(cursor.getInt(6),
								cursor.getString(5));
						// An empty name means the chip shows the address, which addRecipientSpan
						// then formats as a phone number.
						addRecipientSpan(itemId, addressAndName.getName(),
								TextUtils.isEmpty(name));
					} else {
						DialogHelper
								.createDialog(
										getString(R.string.too_many_group_members),
										null)
								.show(getSupportFragmentManager(), null);
						// At the limit the dialog is shown and the panel is refreshed for the
						// current selection.
						openConversationForSelection();
					}
				}
				// ugly display of search field improvements
				searchField.setSelection(searchField.getText().length());
			} else {
				// A tapped group adds its members as chips in the background.
				new LoadGroupMembersTask(itemId).execute();
			}
			break;

		// if the add to group button was pressed
		case 2:
			PhoneUtils.hideKeyboard(this, contactList);
			intent = new Intent();
			// Mode 2 returns address and name, plus the row id under a contact key or a group key.
			intent.putExtra("selected_address",
					cursor.getString(2));
			intent.putExtra("selected_name",
					cursor.getString(1));
			intent.putExtra(
					isGroup == 0 ? "selected_contact_id"
							: "selected_group_id", itemId);
			setResult(RESULT_OK, intent);
			finish();
			break;

		// if add tile button was pressed
		case 0:
			ArrayList<Integer> tileContacts = getIntent()
					.getIntegerArrayListExtra(
							"tile_contacts");
			ArrayList<Integer> tileGroups = getIntent()
					.getIntegerArrayListExtra(
							"tile_groups");
			long contactId = cursor.getLong(3);
			// the extras hold Integer ids, so compare as int
			if (tileContacts.contains((int) contactId)
					|| (isGroup > 0 && tileGroups.contains((int) itemId))) {
				PhoneUtils.makeToast(this, R.string.tile_already_added).show();
			} else {
				PhoneUtils.hideKeyboard(this, contactList);
				intent = new Intent();
				// Groups return the row id and contacts return the column-3 contact id, and
				// tile_type is 1 for a group and 0 for a contact.
				intent.putExtra("selected_item_id",
						isGroup > 0 ? itemId : contactId);
				intent.putExtra("tile_type", isGroup > 0 ? (byte) 1
						: (byte) 0);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	
	private void openConversationForSelection() {
		// Used when no address type or picture is known; it passes -1 and null.
		openConversationForSelection(-1, null);
	}
	
	private void openConversationForSelection(int addressType,
			String contactOrGroupPictureUrl) {
		// With one contact, the conversation is shown at once in mode 0. Otherwise the group is
		// looked up in the background and shown in mode 2 when the task finishes.
		if (selectedContacts.size() == 1) {
			ContactAddressAndName addressAndName = selectedContacts
					.get(selectedContacts.keyAt(0));
			showConversationFragment(0,
					selectedContacts.keyAt(0), addressAndName.getAddress(),
					addressAndName.getName(), addressType,
					contactOrGroupPictureUrl);
		} else {
			new LookupConversationTask(toIdList(selectedContacts)).execute();
		}
	}

	/**
	 * Each call builds a new fragment that replaces the one in R.id.conversation. The tag is how
	 * hideConversation, onMessageUpdated and onWindowFocusChanged find it.
	 */
	private void showConversationFragment(int mode, long addressId,
			String address, String displayNameOrAddress, int addressType,
			String contactOrGroupPictureUrl) {
		ConversationFragment conversationfragment = new ConversationFragment();
		Bundle args = new Bundle();
		args.putInt("conversation_mode", mode);
		args.putLong("address_id", addressId);
		args.putString("address", address);
		args.putString("display_name_or_address",
				displayNameOrAddress);
		args.putInt("converstion_items_limit",
				10);
		// A copy of the current selection, in which a name equal to its address is blanked.
		args.putParcelableArrayList("group_member_list",
				getGroupMemberList());

		args.putInt("address_type", addressType);
		args.putString("contact_or_group_picture_url",
				contactOrGroupPictureUrl);
		
		// The group intro dialog appears once; the flag stored through AccountManagerHolder stops
		// it from being shown again.
		if (!AccountManagerHolder.getInstance4().isGroupIntroMessageShown()) {
			DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper
					.createDialog(getString(R.string.group_intro_message_body),
							getString(R.string.group_intro_message_title)),
					null);
			AccountManagerHolder.getInstance4().markGroupIntroMessageShown();
		}
		
		// Extras from the launching intent are passed on to the fragment.
		copyAttachmentExtras(getIntent(), args);

		conversationfragment.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.addToBackStack(null);
		ft.replace(R.id.conversation, conversationfragment,
				"tag_fragment_conversation");
		findViewById(R.id.conversation)
				.setVisibility(View.VISIBLE);
		ft.commit();
	}

	/*
	 * adds spannable span inside the search field
	 */
	private void addRecipientSpan(long id, String name, boolean isPhoneNumber) {
		Editable et = searchField.getText();
		ContactSpan[] spans = et.getSpans(0, et.length(), ContactSpan.class);
		int text_start = 0;
		if (spans.length > 0) {
			text_start = et.getSpanEnd(spans[spans.length - 1]);
		}
		if (isPhoneNumber) {
			name = PhoneUtils.formatPhoneNumber(name);
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(
				searchField.getText());
		Paint p = searchField.getPaint();
		Resources res = getResources();
		final int bgPadding = res
				.getDimensionPixelSize(R.dimen.padding_small);
		final int fontMargin = res
				.getDimensionPixelSize(R.dimen.padding_xsmall_small);
		final int vertPadding = res
				.getDimensionPixelSize(R.dimen.padding_xxsmall);
		// The room for one chip is the field width less the compound drawable padding, the left
		// drawable's width, the side paddings and the chip's own margins. The field needs a left
		// compound drawable, because index 0 is used without a null check.
		int maxLength = searchField.getWidth()
				- (searchField.getCompoundDrawablePadding() * 2)
				- searchField.getCompoundDrawables()[0].getIntrinsicWidth()
				- searchField.getPaddingLeft() - searchField.getPaddingRight()
				- (fontMargin * 2) - (vertPadding * 2);
		// breakText counts how many characters of name plus space fit. If only 10 fit and the name
		// is "Alexandrina" (12 with the space), the name becomes its first 8 characters plus an
		// ellipsis.
		int maxChars = p.breakText(name + " ", true,
				maxLength, null);
		if (maxChars < name.length() + " ".length()) {
			name = name.substring(0,
					maxChars - " ".length() - 1)
					+ "\u2026";
		}
		ssb.replace(text_start, searchField.getText().length(), name
				+ " ");
		// Exclusive on both ends, so text typed just before or after the chip does not join its
		// span.
		ssb.setSpan(new ContactSpan(id, fontMargin, vertPadding, bgPadding),
				text_start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Extra line spacing leaves room for the chip backgrounds; afterTextChanged resets it once
		// no chips remain.
		searchField.setLineSpacing(bgPadding, 1.0f);
		// setText fires the watcher, so afterTextChanged refilters with empty criteria and opens
		// the panel for the selection.
		searchField.setText(ssb);
		updateTitle();
		supportInvalidateOptionsMenu();
	}

	/**
	 * Draws a chip as a background drawable sized from the measured text, with the text drawn on
	 * top by hand.
	 */
	private class ContactSpan extends DynamicDrawableSpan {

		private long contactId;
		private int margin;
		private int padding;
		private int baselineOffset;
		/**
		 * Filled in by getSize and read by getDrawable, so the bounds are only correct after the
		 * span has been measured.
		 */
		private Rect textBounds = new Rect();

		public ContactSpan(long id, int margin, int padding, int baselineOffset) {
			super(ALIGN_BASELINE);
			this.contactId = id;
			this.padding = padding;
			this.margin = margin;
			this.baselineOffset = baselineOffset;
		}

		public long getContactId() {
			return contactId;
		}

		@Override
		public Drawable getDrawable() {
			// Loads a fresh drawable on each call. Its bottom is 0, the top is raised by two
			// margins above the text top, the right is widened by two margins and the left is
			// moved in by padding.
			Drawable drawable = getResources().getDrawable(
					R.drawable.contact_background_drawable);
			Rect bounds = new Rect();
			bounds.top = textBounds.top - (margin * 2);
			bounds.right = textBounds.right + (margin * 2);
			bounds.left = textBounds.left + padding;
			bounds.bottom = 0;

			drawable.setBounds(bounds);
			return drawable;
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
				Paint.FontMetricsInt fm) {
			// Width is the text width plus two margins and two paddings; 60 px of text with margin
			// 4 and padding 2 gives 72. fm is left unchanged, so line height stays the font's.
			paint.getTextBounds(text.toString(), start, end, textBounds);
			return textBounds.width() + (margin * 2) + (padding * 2);
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			// The background is drawn with the bottom moved by margin minus baselineOffset, and
			// the text is then drawn at x plus margin plus padding, at a baseline that sits
			// descent plus baselineOffset above the bottom.
			super.draw(canvas, text, start, end, x, top, y, bottom + margin
					- baselineOffset, paint);
			int yPos = bottom - paint.getFontMetricsInt().descent
					- baselineOffset;
			canvas.drawText(text, start, end, margin + x + padding, yPos, paint);
		}
	}

	@Override
	public void onDialogButtonClick(int which, DialogFragment dialog) {
		// For the rejected-members dialog, the group conversation opens only if onMessageUpdated
		// stored a record in the dialog's arguments.
		if ("rejected_members_dialog".equals(dialog.getTag())) {
			MessageRecord record = (MessageRecord) dialog.getArguments().get(
					"new_conversation_item");
			if (record != null) {
				startConversationActivity(record.getGroupLocalId(),
						record.getAddress(), record.getAddressType(), -1, null,
						null, 2);
			}
		} else {
			super.onDialogButtonClick(which, dialog);
		}
	}

	@Override
	public void onDismiss(DialogFragment fragment) {
		// After the group message intro dialog closes, focus returns to the search field.
		if ("group_message_intro_dialog".equals(fragment.getTag())) {
			searchField.requestFocus();
		} else {
			super.onDismiss(fragment);
		}
	}

	/*
	 * When created conversation, switch to that activity
	 */
	@Override
	public void onMessageUpdated(MessageRecord conversationItem) {

		ConversationFragment conFragment = (ConversationFragment) getSupportFragmentManager()
				.findFragmentByTag("tag_fragment_conversation");
		if (conFragment != null) {
			// In group mode, if the rejected-members dialog is still open, the record is kept in
			// its arguments so onDialogButtonClick can open the conversation later. Otherwise it
			// opens now.
			if (conFragment.getConversationMode() == 2) {
				DialogFragment dialog = (DialogFragment) getSupportFragmentManager()
						.findFragmentByTag("rejected_members_dialog");
				if (dialog == null) {
					startConversationActivity(conversationItem.getGroupLocalId(),
							conversationItem.getAddress(),
							conversationItem.getAddressType(), -1, null, null,
							2);
				} else {
					dialog.getArguments().putSerializable(
							"new_conversation_item", conversationItem);
				}
			} else {
				// A one-contact conversation reuses the address data held by the fragment.
				startConversationActivity(conFragment.getAddressId2(),
						conFragment.getAddress(),
						conFragment.getAddressType(), -1,
						conFragment.getDisplayNameOrAddress(),
						conFragment.getContactOrGroupPictureUrl(),
						0);
			}
		}
	}

	/**
	 * Callers in this activity always pass -1 as the label. finish() after starting means back
	 * from Conversation does not return to this search.
	 */
	public void startConversationActivity(long addressId, String address,
			int addressType, int addressLabel, String displayNameOrAddress,
			String contactOrGroupPictureUrl, int conversationMode) {
		Intent intent = new Intent(this, Conversation.class);
		intent.putExtra("address_id", addressId);
		intent.putExtra("address", address);
		intent.putExtra("address_type", addressType);
		intent.putExtra("address_label", addressLabel);
		intent.putExtra("display_name_or_address",
				displayNameOrAddress);
		intent.putExtra("contact_or_group_picture_url",
				contactOrGroupPictureUrl);
		intent.putExtra("conversation_mode", conversationMode);
		intent.putExtra("start_with_rect_ad", true);

		startActivity(intent);

		finish();
	}

	/**
	 * In the background it looks for an existing group made of the selection plus the user's own
	 * number. On the UI thread it shows that group's conversation, or an empty mode-2 conversation
	 * when no group is found.
	 */
	class LookupConversationTask extends AsyncTask<Void, Void, Cursor> {

		private List<Long> contactIds;

		public LookupConversationTask(List<Long> ids) {
			this.contactIds = ids;
		}

		@Override
		protected Cursor doInBackground(Void... params) {
			return lookupContactCursor(params);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			handleLookupResult(result);
		}

		protected Cursor lookupContactCursor(Void... params) {
			// Adds the id for the address "+" plus the user's own number and sorts the list, so the
			// group lookup does not depend on pick order. It changes the list it was given.
			// Callers pass a new list from toIdList.
			contactIds.add(ContactDatabase.getIdByAddress("+"
					+ TextFreeService.getInstance().getState()
							.getPingerNumber()));
			Collections.sort(contactIds);
			// -1 means no group has these members, and then no cursor is returned.
			long foundGroupId = ContactDatabase.getFirstGroupId(contactIds);
			if (foundGroupId != -1) {
				return ContactDatabase.queryByIdAndFlag(foundGroupId, true);
			}
			return null;
		}

		protected void handleLookupResult(Cursor c) {
			try {
				// Row columns: 0 id, 1 address, 2 address type, 3 display name, 4 picture url. The
				// finally block closes the cursor on both paths.
				if (DbUtils2.hasRowsAndMove(c)) {
					showConversationFragment(2,
							c.getLong(0), c.getString(1), c.getString(3),
							c.getInt(2), c.getString(4));
				} else {
					showConversationFragment(2,
							-1, null, null, -1, null);
				}
			} finally {
				DbUtils2.closeQuietly(c);
			}

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		ConversationFragment conFragment = (ConversationFragment) getSupportFragmentManager()
				.findFragmentByTag("tag_fragment_conversation");
		if (conFragment != null) {
			// Lets the panel know when the window loses focus, for example when a dialog covers
			// it.
			conFragment.setVisible(hasFocus);
		}
	}

	/**
	 * Shows a progress dialog, reads the group's members in the background, then merges them into
	 * the selection on the UI thread.
	 */
	class LoadGroupMembersTask extends AsyncTask<Void, Void, LongSparseArray<ContactAddressAndName>> {

		private String dialogTag = "loading_dialog";
		private Long groupId;

		private LoadGroupMembersTask(Long groupId) {
			this.groupId = groupId;
		}

		@Override
		protected void onPreExecute() {
			DialogHelper.createProgressDialog(getString(R.string.loading))
					.show(getSupportFragmentManager(), dialogTag);
		}

		@Override
		protected LongSparseArray<ContactAddressAndName> doInBackground(Void... arg0) {
			return loadMembers(arg0);
		}

		@Override
		protected void onPostExecute(LongSparseArray<ContactAddressAndName> result) {
			onMembersLoaded(result);
		}

		/**
		 * Columns used: 2 contact id, 3 display name, 4 address; an empty name falls back to the
		 * address.
		 */
		protected LongSparseArray<ContactAddressAndName> loadMembers(Void... arg0) {
			LongSparseArray<ContactAddressAndName> members = new LongSparseArray<ContactAddressAndName>();
			Cursor c = ContactDatabase.queryGroupMembers(groupId);
			while (c.moveToNext()) {
				String address = c.getString(4);
				String displayName = c.getString(3);
				members.put(c.getLong(2), new ContactAddressAndName(address,
						TextUtils.isEmpty(displayName) ? address : displayName));
			}
			DbUtils2.closeQuietly(c);
			return members;
		}

		protected void onMembersLoaded(
				LongSparseArray<ContactAddressAndName> members) {
			DialogHelper.dismissDialog(getSupportFragmentManager(), dialogTag);
			// An empty member list shows the group-with-only-one-member dialog and changes
			// nothing.
			if (members.size() == 0) {
				DialogHelper.showDialog(getSupportFragmentManager(),
						DialogHelper.createDialog(
								getString(R.string.group_with_only_one_member), null),
						null);
			} else {
				StringBuilder doNotInviteTable = new StringBuilder();
				String delimeter = "";

				// Members already picked are named in one list and removed from members so they
				// are not added again.
				for (int i = 0; i < selectedContacts.size(); i++) {
					if (members.get(selectedContacts.keyAt(i)) != null) {
						doNotInviteTable
								.append(delimeter)
								.append(members.get(selectedContacts.keyAt(i))
										.getName());
						delimeter = ", ";
						members.remove(selectedContacts.keyAt(i));
					}
				}

				StringBuilder doNotInvite = new StringBuilder();
				delimeter = "";
				String ownAddress = "+"
						+ TextFreeService.getInstance().getState()
								.getPingerNumber();
				// New members are added until the selection holds 29. The user's own number is
				// skipped and is not counted, and members beyond the limit are named in a second
				// list. With 27 picked and 4 new members, 2 are added and 2 are named.
				for (int i = 0; i < members.size(); i++) {
					if (selectedContacts.size() < 29) {
						ContactAddressAndName contact = members.get(members
								.keyAt(i));
						if (!contact.getAddress().equals(ownAddress)) {
							long contactId = members.keyAt(i);
							selectedContacts.put(contactId, contact);
							// The third argument is true when the member has no display name, so
							// the chip shows a formatted number.
							addRecipientSpan(contactId, contact.getName(),
									contact.getAddress().equals(
											contact.getName()));
						}
					} else {
						doNotInvite
								.append(delimeter)
								.append(members.get(members.keyAt(i))
										.getName());
						delimeter = ", ";
					}
				}
				// Looks up the group conversation for the enlarged selection.
				new LookupConversationTask(toIdList(selectedContacts)).execute();
				String invite = doNotInvite.toString();
				if (!TextUtils.isEmpty(invite)) {
					DialogHelper.createDialog(getString(
							R.string.group_members_rejected,
							getString(R.string.too_many_group_members), invite),
							null).show(getSupportFragmentManager(), null);
				}
				String existing = doNotInviteTable.toString();
				if (!TextUtils.isEmpty(existing)) {
					DialogHelper.createDialog(getString(
							R.string.rejected_members_already_exist, existing),
							null).show(getSupportFragmentManager(), null);
				}
				// ugly display of search field improvements
				searchField.setSelection(searchField.getText().length());
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any editor action only hides the keyboard and is consumed.
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		return true;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back leaves at once with this exit animation instead of first
		// popping the conversation fragment.
		finish();
		overridePendingTransition(R.anim.lock_screen_behind_enter, R.anim.slide_out_down);	
	}

	/**
	 * New objects, so the fragment arguments do not share the selection's entries; a name equal to
	 * its address is passed as "".
	 */
	private ArrayList<ContactAddressAndName> getGroupMemberList() {
		ArrayList<ContactAddressAndName> praceholders = new ArrayList<ContactAddressAndName>();
		for (int i = 0; i < selectedContacts.size(); i++) {
			ContactAddressAndName value = selectedContacts.get(selectedContacts
					.keyAt(i));
			praceholders.add(new ContactAddressAndName(value.getAddress(),
					value.getAddress().equals(value.getName()) ? "" : value
							.getName()));
		}
		return praceholders;
	}

	/**
	 * Copies "attachment_path" and the key built by decodeString from the launch intent into the
	 * fragment arguments, each only when present.
	 */
	private void copyAttachmentExtras(Intent from, Bundle to) {
		if (from.hasExtra("attachment_path")) {
			to.putString("attachment_path", from.getExtras().getString("attachment_path"));
		}
		if (from.hasExtra(decodeString(0, 0, 0))) {
			to.putString(decodeString(0, 0, 0), from.getExtras().getString(decodeString(0, 0, 0)));
		}
		if (from.hasExtra("attachment_path")) {
			to.putString("attachment_path", from.getExtras().getString("attachment_path"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unmatched_number_container:
			AnalyticsEvents.logOpenConversation("new message screen");
			// Passes both the raw field text and its normalized form to the lookup task.
			String address = searchField.getText().toString();
			new ContactLookupTask(this, PhoneUtils.normalizeAddress(address,
					(byte) 1), address).execute(new Void[0]);
			break;

		}
	}

	private void logSearchEvent(String event) {
		if (mode == 1) {
			// Events are logged only in mode 1.
			FlurryManager2.getInstance().logUntimedEvent(event);
		}
	}

	@Override
	public void onFilterComplete(int count) {
		String filterText = searchField.getText().toString();
		// The unmatched-number row appears only in mode 1, with no chips, non-empty text, zero
		// rows and phone-like text. Typing a number that no contact has shows it with the
		// formatted number.
		if (filterText.length() > 0 && contactsAdapter.getCount() == 0
				&& mode == 1
				&& selectedContacts.size() == 0
				&& PhoneUtils.isPhoneNumber(filterText)) {
			unmatchedContainer.setVisibility(View.VISIBLE);
			unmatchedNumberView.setText(PhoneUtils.formatPhoneNumber(searchField.getText().toString()));
		} else {
			unmatchedContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The false flag turns off automatic requery; new cursors come only from the loader and from
	 * filtering.
	 */
	private class ContactsAdapter extends CursorAdapter {

		public ContactsAdapter(Context context) {
			super(context, null, false);
		}

		@Override
		@SuppressLint("NewApi")
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.contact_address_item, parent, false);
			ViewHolder holder = new ViewHolder();
			// setBackground exists only from JELLY_BEAN on, so older versions use
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				view.setBackground(SearchContacts.this.getResources().getDrawable(
						R.drawable.listitem_selector));
			} else {
				view.setBackgroundDrawable(SearchContacts.this.getResources().getDrawable(
						R.drawable.listitem_selector));
			}

			holder.nameView = (TextView) view.findViewById(R.id.tv_contact_name);
			holder.addressView = (TextView) view
					.findViewById(R.id.tv_contact_address);
			holder.pictureView = (PingerNetworkImageView) view
					.findViewById(R.id.iv_profile_picture);
			// Pictures are capped at 100 dp, and a transparent image shows while loading or on
			// error, so only the initials view is visible.
			holder.pictureView.setMaxSize(AppUtils.dpToPx(100), AppUtils.dpToPx(100));
			holder.pictureView.setDefaultImageResId(android.R.color.transparent);
			holder.pictureView.setErrorImageResId(android.R.color.transparent);
			holder.initialsView = (TextView)view.findViewById(R.id.tv_name_initials);
			
			view.setTag(holder);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
			String name = cursor.getString(1);
			String address = PhoneUtils.formatPhoneNumber(cursor.getString(2));
			boolean isGroup = cursor.getInt(4) > 0;
			
			// An empty name falls back to the formatted address. The address line appears only in
			// modes 1 and 2, for contacts whose name differs from it.
			if (TextUtils.isEmpty(name)) {
				name = address;
			}
			holder.nameView.setText(name);
			if (!address.equals(name)
					&& (mode == 1 || mode == 2)
					&& !isGroup) {
				holder.addressView.setVisibility(View.VISIBLE);
				holder.addressView.setText(address);
			} else {
				holder.addressView.setVisibility(View.GONE);
			}
			
			// For groups the initials view shows the column-4 number; for contacts it shows
			// initials of the name.
			holder.initialsView.setText(isGroup ? String.valueOf(cursor.getInt(4)) : PhoneUtils.getInitials(name));
			holder.pictureView.setImageUrl(cursor.getString(5));
		}

		class ViewHolder {
			private TextView nameView;
			private TextView addressView;
			private TextView initialsView;
			private PingerNetworkImageView pictureView;
		}
	}

	/**
	 * Creates the id-10 loader from the criteria and exclusions in the bundle, and on each
	 * finished load swaps the cursor into the adapter.
	 */
	public class ContactsLoaderCallbacks extends LoaderTimingCallbacks<Cursor> {

		public ContactsLoaderCallbacks(Activity activity) {
			super(activity);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			super.onCreateLoader(id, args);
			switch (id) {
			case 10:
				Assertions.check(BuildFlags.DEBUG && args != null,
						"Bundle should not be null");
				String criteria = args
						.getString("search_criteria");
				ArrayList<Long> exclusionIds = (ArrayList<Long>) args
						.getSerializable("exclude_contacts");
				// Both boolean flags are true only in mode 0.
				return new FilteredIdCursorLoader(SearchContacts.this,
						criteria, exclusionIds, mode == 0,
						mode == 0);
			default:
				Assertions
						.check(false,
								"The create Loader should never be called without a valid URL");
				return null;
			}
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Handing off to logLoadFinished is what puts the cursor into the adapter.
			logLoadFinished(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			super.onLoaderReset(loader);
			// Drops the adapter's cursor when the loader resets.
			contactsAdapter.swapCursor(null);
		}

		@Override
		public void logLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			super.logLoadFinished(loader, cursor);
			contactsAdapter.swapCursor(cursor);
			
			// A first load that finishes 3.5 s after onCreate is reported as 3.5 with its row
			// count; a load under 2 s, or any later load, reports nothing.
			float loaderTime = (System.currentTimeMillis() - searchStartTime) / 1000.0f;
			if (cursor != null && searchStartTime > 0 && loaderTime > 2.0f) {
				PerfEventReporter.report("Addressing", loaderTime, cursor.getCount());
			}
			searchStartTime = 0;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the field hides the panel so the list is visible again. Returning false lets
		// the EditText still handle the touch.
		if (v.getId() == R.id.et_search_contacts
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			hideConversation();
		}
		return false;
	}

	/**
	 * Builds a string from ENCODED_STRINGS: each output byte is a running value changed by the
	 * next table entry, and the arguments set the length, starting index and first value. Each
	 * byte becomes a char with a zero high byte. Only (0, 0, 0) is used here.
	 */
	private static String decodeString(int lengthArg, int indexArg, int startArg) {
		int length = 4 - lengthArg * 2;
		int index = 3 - indexArg * 2;
		int position = -1;
		byte[] data = ENCODED_STRINGS;
		int value = 116 - startArg * 2;
		byte[] out = new byte[length];
		int last = length - 1;
		if (data == null) {
			value = value + -last + 2;
		}
		while (true) {
			position++;
			out[position] = (byte) value;
			index++;
			if (position == last) {
				return new String(out, 0);
			}
			value = value + -data[index] + 2;
		}
	}
}
