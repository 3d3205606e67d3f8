package com.galvidex.sideline.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;

import java.util.ArrayList;
import java.util.List;

import app.ads.AdContainerController;
import app.ads.ContactCursorUtils;
import app.ads.ContactLoadTask;
import app.ads.ConversationFragment;
import app.ads.ConversationNavigationListener;
import app.ads.ConversationTouchListener;
import app.ads.DeleteConversationTask;
import app.ads.DialogHelper;
import app.ads.MessageRecord;
import app.ads.PhoneUtils;

/**
 * The conversation screen: hosts ConversationFragment, which gets this screen's extras as its
 * arguments. When the contact has several addresses, the action bar lists them and switches the
 * conversation to the chosen one. The menu deletes the conversation.
 */
public class Conversation extends TFActivity implements ConversationFragment.MessageUpdateListener,
		ConversationFragment.ConversationCursorListener, ConversationFragment.ConversationEventListener,
		AdContainerController.ContainerProvider, AdContainerController.ActionCallback {

	private static final int MENU_DELETE = 1;
	private static final int MENU_BLOCK = 2;

	private Cursor addressCursor;
	private ArrayAdapter<String> addressAdapter;
	private Selection selection;
	private View busyView;
	private AdContainerController adController;

	public static BaseAdapter getAdapter(Conversation conversation) {
		return conversation.addressAdapter;
	}

	public static Cursor getCursor(Conversation conversation) {
		return conversation.addressCursor;
	}

	public static void selectConversation(Conversation conversation, long id) {
		conversation.selection = new Selection("address", ContactCursorUtils.getAddressById(conversation.addressCursor, id));
	}

	public static Selection getSelection(Conversation conversation) {
		return conversation.selection;
	}

	/**
	 * Shows the conversation with another address of the contact: the extra named column is set
	 * to value, beside the new "address_id".
	 */
	public static void openConversation(Conversation conversation, String column, long id, String value) {
		Intent intent = conversation.getIntent();
		if (id != intent.getLongExtra("address_id", -1L)) {
			intent.putExtra("address_id", id);
			intent.putExtra(column, value);
			conversation.showConversation();
		}
	}

	/**
	 * 0 for a contact, anything else (2) for a group.
	 */
	public static int getMode(Conversation conversation) {
		return conversation.getIntent().getIntExtra("conversation_mode", 0);
	}

	public static void setBusy(Conversation conversation, boolean busy) {
		conversation.busyView.setVisibility(busy ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);
		busyView = findViewById(R.id.pb_loading);
		((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("display_name_or_address"));
		View navigation = findViewById(R.id.rl_navigation_layout);
		ConversationCallbacks callbacks = new ConversationCallbacks();
		navigation.setOnTouchListener(new ConversationTouchListener(callbacks));
		navigation.setOnClickListener(callbacks);
		if (savedInstanceState == null) {
			showConversation();
		}
		// The banner shows in ad_container; a sent message brings the rect (SEND_MESSAGE), shown
		// once the keyboard is down (onAction).
		adController = new AdContainerController(this, this);
		adController.initialize(savedInstanceState);
		adController.setHideOnKeyboard(true);
		adController.setActionCallback(this);
	}

	@Override
	public ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.ad_container);
	}

	@Override
	public void onAction() {
		PhoneUtils.hideKeyboard(this, getCurrentFocus());
		adController.setKeyboardVisible(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adController.resumeAds();
	}

	@Override
	protected void onPause() {
		adController.pauseAds();
		super.onPause();
	}

	/**
	 * Each touch keeps the banner from going idle (and wakes an idle one).
	 */
	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		adController.onUserActivity();
	}

	@Override
	protected void onDestroy() {
		adController.release();
		super.onDestroy();
	}

	private void showConversation() {
		ConversationFragment fragment = new ConversationFragment();
		fragment.setArguments(new Bundle(getIntent().getExtras()));
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.conversation, fragment, "tag_fragment_conversation").commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_DELETE, 0, R.string.menu_item_delete);
		if (getMode(this) == 0) {
			menu.add(0, MENU_BLOCK, 0, R.string.menu_item_block);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_DELETE) {
			new DeleteConversationTask(this, getIntent().getLongExtra("address_id", -1L)).execute();
			return true;
		}
		if (item.getItemId() == MENU_BLOCK) {
			// The conversation closes when the block is done (2155, ConversationFragment).
			DialogHelper.showDialog(getSupportFragmentManager(), DialogHelper.createLoadingDialog(this), "loading_dialog");
			new ContactLoadTask(getIntent().getLongExtra("address_id", -1L)).execute();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMessageUpdated(MessageRecord record) {
		// A new group is saved with its first message; later reopenings use its id.
		if (getIntent().getLongExtra("address_id", -1L) == -1L) {
			getIntent().putExtra("address_id", record.getGroupLocalId());
		}
		adController.requestRectAd();
	}

	/**
	 * The contact's addresses: with more than one, the action bar lists them.
	 */
	@Override
	public void onMessageCursorUpdated(Cursor cursor) {
		addressCursor = cursor;
		if (getMode(this) != 0 || cursor.getCount() < 2) {
			return;
		}
		List<String> addresses = new ArrayList<String>();
		int selected = 0;
		long addressId = getIntent().getLongExtra("address_id", -1L);
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			if (ContactCursorUtils.getId(cursor) == addressId) {
				selected = addresses.size();
			}
			addresses.add(ContactCursorUtils.getAddress(cursor));
		}
		addressAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, addresses);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(addressAdapter, new ConversationNavigationListener(this));
		actionBar.setSelectedNavigationItem(selected);
	}

	@Override
	public void onCursorReset(Cursor cursor) {
		addressCursor = cursor;
	}

	@Override
	public void onContactCursorUpdated(Cursor cursor) {
	}

	@Override
	public void onGroupCursorUpdated(Cursor cursor) {
	}

	@Override
	public void onPrimaryEvent() {
	}

	@Override
	public void onSecondaryEvent() {
	}

	/**
	 * The address shown: the extra it is stored under and its value.
	 */
	public static class Selection {

		private final String column;
		private final String value;

		Selection(String column, String value) {
			this.column = column;
			this.value = value;
		}

		public String getColumn() {
			return column;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Handles the conversation header: for a group it opens the group's details.
	 */
	public class ConversationCallbacks implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (getMode(Conversation.this) != 0) {
				Intent intent = new Intent(Conversation.this, GroupDetails.class);
				intent.putExtras(getIntent());
				startActivity(intent);
			}
		}
	}
}
