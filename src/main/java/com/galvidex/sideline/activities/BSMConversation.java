/*
 * Shows a brand thread's messages from BrandDatabase in a list. onCreate starts
 * BSMConversationTask for the thread and LoadMessagesTask, which queries the rows off the main
 * thread and hands the cursor to the Binding adapter. Binding fills each row, and while doing so
 * it records in links the click URL of each picture, which hasLinkFor answers from. The adapter
 * owns the cursor until onDestroy swaps in null.
 */
package com.galvidex.sideline.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.TFActivity;
import com.galvidex.sideline.volley.PingerNetworkImageView;

import java.util.HashMap;
import java.util.Map;

import app.ads.AdvertisementConversationClickListener;
import app.ads.AdvertisementConversationImageCallback;
import app.ads.BSMConversationRefreshRunnable;
import app.ads.BSMConversationTask;
import app.ads.BrandDatabase;
import app.ads.CallbackHandler;
import app.ads.DbUtils2;
import app.ads.HtmlTextUtil;
import app.ads.LinkTapHandler;
import app.ads.TrackingEventRequest;

/**
 * A brand's thread of branded messages ("key_thread_id", titled "key_title"). Opening it marks
 * the thread read and reports the messages shown; tapping a picture opens its link, and links in
 * the text are tracked (TrackingEventRequest).
 */
public class BSMConversation extends TFActivity {

	public ListView listView;
	public Binding adapter;
	/**
	 * Maps a media URL to its click URL; it holds only rows bound so far, and a repeated media URL
	 * keeps the latest click URL.
	 */
	private final Map<String, String> links = new HashMap<String, String>();

	/**
	 * Read from the intent on each call; null if the extra is absent.
	 */
	public static String getThreadId(BSMConversation conversation) {
		return conversation.getIntent().getStringExtra("key_thread_id");
	}

	/**
	 * Opens the link of a picture row (columns of bsm_message: 1 backend id, 7 click url).
	 */
	public static void openConversation(BSMConversation conversation, Cursor cursor) {
		String clickUrl = cursor.getString(7);
		// The click is reported before the link is opened, using column 1 as the message's backend
		// id.
		new TrackingEventRequest(TrackingEventRequest.TrackingType.CLICK, getThreadId(conversation), cursor.getString(1), clickUrl).start();
		conversation.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
	}

	public boolean hasLinkFor(String url) {
		return links.containsKey(url);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("key_title"));
		listView = new ListView(this);
		adapter = new Binding(this);
		listView.setAdapter(adapter);
		setContentView(listView);
		// Both tasks run in the background, and either may finish first.
		new BSMConversationTask(this, getThreadId(this)).execute();
		new LoadMessagesTask().execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// changeCursor closes the cursor it replaces, so the rows are not held past the activity.
		adapter.changeCursor(null);
	}

	class LoadMessagesTask extends AsyncTask<Void, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Void... params) {
			BrandDatabase database = BrandDatabase.getInstance();
			try {
				database.open();
				return database.queryMessages(getThreadId(BSMConversation.this));
			} finally {
				// The database is released even when the query throws.
				DbUtils2.release(database);
			}
		}

		@Override
		protected void onPostExecute(Cursor cursor) {
			// Replaces and closes any earlier cursor, then redraws the list.
			adapter.changeCursor(cursor);
			// Reports the rows on screen once the list has laid them out.
			listView.post(new BSMConversationRefreshRunnable(BSMConversation.this));
		}
	}

	/**
	 * Binds bsm_message rows: 4 message, 5 media url, 7 click url.
	 */
	public class Binding extends CursorAdapter {

		public final BSMConversation outer = BSMConversation.this;

		Binding(Context context) {
			// Starts with no cursor, so the list stays empty until LoadMessagesTask supplies one.
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.bsm_message_item, parent, false);
			// The holder is kept on the view so bindView skips findViewById when a row is reused.
			view.setTag(new ItemView(view));
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ItemView holder = (ItemView) view.getTag();
			// A null message column shows empty text instead of failing in the HTML conversion.
			holder.messageView.setText(cursor.isNull(4) ? "" : HtmlTextUtil.toLinkedText(cursor.getString(4)));
			// The thread id and backend id (column 1) travel with the text view as its tag.
			holder.messageView.setTag(new Pair<String, String>(getThreadId(outer), cursor.getString(1)));
			String mediaUrl = cursor.getString(5);
			if (!TextUtils.isEmpty(cursor.getString(7))) {
				links.put(mediaUrl, cursor.getString(7));
			}
			// Reused views may still carry the previous row's state, so the link and picture
			// visibility are reset on every bind.
			holder.linkView.setVisibility(View.GONE);
			holder.mediaView.setVisibility(TextUtils.isEmpty(mediaUrl) ? View.GONE : View.VISIBLE);
			if (!TextUtils.isEmpty(mediaUrl)) {
				holder.mediaView.setOnImageLoadListener(new AdvertisementConversationImageCallback(this, holder, mediaUrl));
				holder.mediaView.setImageUrl(mediaUrl);
				// The row position is captured rather than the cursor, which moves on as other
				// rows bind.
				holder.linkView.setMovementMethod(new CallbackHandler(new AdvertisementConversationClickListener(this, cursor.getPosition())));
			}
		}
	}

	public static class ItemView {

		final TextView messageView;
		final PingerNetworkImageView mediaView;
		public final TextView linkView;

		ItemView(View view) {
			messageView = (TextView) view.findViewById(R.id.tv_message);
			// One shared LinkTapHandler handles taps on links in every row's text.
			messageView.setMovementMethod(LinkTapHandler.getInstance());
			mediaView = (PingerNetworkImageView) view.findViewById(R.id.iv_media);
			linkView = (TextView) view.findViewById(R.id.tv_link);
		}
	}
}
