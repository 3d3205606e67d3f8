package com.galvidex.sideline.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.ActionMode;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.beans.ContactAddressNameOnnetStatus;

import java.util.ArrayList;
import java.util.List;

import app.ads.MassInviteActionModeCallback;
import app.ads.MassInviteFilterQueryProvider;
import app.ads.MessageSender;
import app.ads.MessageSenderFactory;

/**
 * Invites friends: the user checks phone contacts (the list filters as text is typed) and sends
 * each of them the invite text from the action mode's Continue item.
 */
public class MassInvite extends TFActivity implements AdapterView.OnItemClickListener, TextWatcher {

	public ActionMode actionMode;
	private ListView contactsList;
	private SimpleCursorAdapter adapter;

	public static void sendInvites(MassInvite invite) {
		List<ContactAddressNameOnnetStatus> recipients = new ArrayList<ContactAddressNameOnnetStatus>();
		SparseBooleanArray checked = invite.contactsList.getCheckedItemPositions();
		for (int i = 0; i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				// Columns of AddressDetailProjection: 2 display name, 3 address, 8 on-net status.
				Cursor cursor = (Cursor) invite.adapter.getItem(checked.keyAt(i));
				recipients.add(new ContactAddressNameOnnetStatus(cursor.getString(3), cursor.getString(2), (byte) cursor.getInt(8)));
			}
		}
		MessageSender sender = MessageSenderFactory.create(MessageSenderFactory.SenderType.INVITE, invite);
		sender.setRecipient(recipients);
		sender.setContent(invite.getString(R.string.invite_message), null, -1L, System.currentTimeMillis());
		sender.send();
		invite.actionMode.finish();
	}

	public static void setSelectionMode(MassInvite invite, boolean selecting) {
		if (!selecting) {
			invite.contactsList.clearChoices();
			invite.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mass_invite);
		contactsList = (ListView) findViewById(R.id.lv_contacts);
		contactsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_multiple_choice,
				null, new String[] { "display_name_or_address" }, new int[] { android.R.id.text1 }, 0);
		adapter.setFilterQueryProvider(new MassInviteFilterQueryProvider(this));
		contactsList.setAdapter(adapter);
		// The filter queries off the UI thread; an empty text lists every phone contact.
		adapter.getFilter().filter("");
		contactsList.setOnItemClickListener(this);
		((EditText) findViewById(R.id.et_search_contacts)).addTextChangedListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (contactsList.getCheckedItemCount() == 0) {
			if (actionMode != null) {
				actionMode.finish();
			}
		} else if (actionMode == null) {
			actionMode = startActionMode(new MassInviteActionModeCallback(this));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		adapter.getFilter().filter(s);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter.changeCursor(null);
	}
}
