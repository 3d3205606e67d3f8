package com.galvidex.sideline.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.base.BaseActionBarFragmentActivity;
import com.galvidex.sideline.adlib.ui.InboxNativeAdView;

import app.ads.AccountManagerHolder;
import app.ads.AdContainerController;
import app.ads.AllRowsLoader;
import app.ads.AnalyticsEvents;
import app.ads.BrandDatabase;
import app.ads.DbUtils2;
import app.ads.DeepLinkAction;
import app.ads.DefaultCursorLoader;
import app.ads.MenuFragment;
import app.ads.NativeAdHelper;
import app.ads.NativeAdMarker;
import app.ads.NativeAdVisibilityHandler;
import app.ads.RecentsDialogListener;
import app.ads.RecentsMessageListener;
import app.ads.RecentsRefreshRunnable;
import app.ads.RecentsResumeRunnable;
import app.ads.RequestService;
import app.ads.RequestService2;
import app.ads.Task2;

/**
 * The inbox: every conversation, newest first (the "inbox" view). Pulling the list down fetches
 * new communications; a row opens its conversation. The menu starts a new message or invites
 * friends. A deep link sent here opens the screen its action names.
 */
public class Recents extends BaseActionBarFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AdContainerController.ContainerProvider,
		View.OnClickListener {

	/**
	 * The inbox has one list, all conversations, at this tab index.
	 */
	private static final int TAB_ALL = 3;

	private static final int MENU_NEW_MESSAGE = 1;
	private static final int MENU_INVITE = 2;

	private Attacher attacher;
	private ListView inbox;
	private InboxAdapter adapter;
	private RecentsMessageListener adListener;
	private AdContainerController adController;
	private InboxNativeAdView nativeAdView;
	private Cursor nativeAd;
	private NativeAdVisibilityHandler adVisibility;

	public static Attacher getAttacher(Recents recents) {
		return recents.attacher;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recents);
		AccountManagerHolder.getInstance4().setInboxLastUsed(true);
		SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		attacher = new Attacher(swipeLayout);
		inbox = (ListView) findViewById(R.id.lv_inbox);
		inbox.setEmptyView(findViewById(R.id.tv_empty));
		// The latest native ad (AllRowsLoader, loader 1) heads the inbox.
		nativeAdView = new InboxNativeAdView(this);
		nativeAdView.setVisibility(View.GONE);
		nativeAdView.setOnClickListener(this);
		adVisibility = new NativeAdVisibilityHandler(this);
		((ViewGroup) findViewById(R.id.native_ad)).addView(nativeAdView);
		adapter = new InboxAdapter(this);
		inbox.setAdapter(adapter);
		inbox.setOnItemClickListener(this);
		getSupportLoaderManager().initLoader(0, null, this);
		getSupportLoaderManager().initLoader(1, null, this);

		RequestService2.getInstance().addListener(2089, this);
		RequestService2.getInstance().addListener(3009, this);
		RequestService2.getInstance().addListener(3013, this);
		RequestService2.getInstance().addListener(3014, this);
		// Native ads in the inbox changed.
		adListener = new RecentsMessageListener(this);
		RequestService.getInstance().addListener(1004, adListener);
		RequestService.getInstance().addListener(1005, adListener);
		// The inbox shows the banner (AdView.ScreenName.INBOX) in its ad_container.
		adController = new AdContainerController(this, this);
		adController.initialize(savedInstanceState);
		openDeepLink(this, getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openDeepLink(this, intent);
	}

	/**
	 * A logged-in deep link (TFSplash sends it to the inbox or the favorites) opens the screen its
	 * action names; an action without a screen here (buypoints) leaves the user on this one.
	 */
	static void openDeepLink(Activity screen, Intent link) {
		Uri data = link.getData();
		DeepLinkAction action = data == null || data.isOpaque() ? null : DeepLinkAction.fromString(data.getQueryParameter("action"));
		if (action == null) {
			return;
		}
		// Opened once, not again when the screen is recreated.
		link.setData(null);
		Intent intent = new Intent();
		switch (action) {
		case TELL_FRIENDS_NUMBER:
		case MASS_INVITE:
			intent.setClass(screen, MassInvite.class);
			break;
		case GET_PHONE_NUMBER:
			intent.setClass(screen, AssignNumber.class);
			break;
		case BUY_MINUTES:
			intent.setClass(screen, GetMinutes.class);
			break;
		case WATCH_VIDEO:
			intent.setClass(screen, GetMinutes.class).putExtra("open_video_reward", true);
			break;
		case PARTNER_OFFERS:
			intent.setClass(screen, GetMinutes.class).putExtra("open_partner_offers", true);
			break;
		case OPEN_SETTINGS:
			intent.setClass(screen, Options.class);
			break;
		case NEW_MESSAGE:
			intent.setClass(screen, SearchContacts.class);
			break;
		default:
			return;
		}
		screen.startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		NativeAdHelper.handleAdClickFromCursor(this, nativeAd);
	}

	@Override
	public ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.ad_container);
	}

	@Override
	public void onResume() {
		super.onResume();
		handler.post(new RecentsResumeRunnable(this));
		adController.resumeAds();
	}

	@Override
	public void onPause() {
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
	public void onDestroy() {
		RequestService.getInstance().removeListener(adListener);
		adController.release();
		super.onDestroy();
	}

	/**
	 * Brings the list up to date when the screen comes back.
	 */
	public void resume() {
		refresh(TAB_ALL, true);
	}

	public void selectTab(int tab, boolean reload) {
		inbox.setSelection(0);
		refresh(tab, reload);
	}

	public void refresh(int tab, boolean reload) {
		if (tab == TAB_ALL && reload) {
			getSupportLoaderManager().restartLoader(0, null, this);
			getSupportLoaderManager().restartLoader(1, null, this);
		}
	}

	@Override
	public void onRefresh() {
		new RecentsDialogListener(this).onAction(inbox);
	}

	@Override
	public void onRequestCompleted(Task2 task, Message message) {
		super.onRequestCompleted(task, message);
		// The pull's sync has ended, whatever its result.
		if (message.what == 2089) {
			runOnUiThread(new RecentsRefreshRunnable(this));
		}
	}

	@Override
	public boolean onSuccessMessage(Message msg) {
		switch (msg.what) {
		case 3006:
		case 3009:
		case 3013:
		case 3014:
		case 3024:
			refresh(TAB_ALL, true);
			return true;
		}
		return super.onSuccessMessage(msg);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_NEW_MESSAGE, 0, R.string.new_message);
		menu.add(0, MENU_INVITE, 0, R.string.invite_friends);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_NEW_MESSAGE:
			startActivity(new Intent(this, SearchContacts.class));
			return true;
		case MENU_INVITE:
			startActivity(new Intent(this, MassInvite.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Columns of the inbox view: 1 display name, 2 picture, 5 address, 6 address type, 7 address
	 * label, 8 custom label, 9 address id, 10 unread count, 11 thread type (1 for a group, 2 for a
	 * brand), 12 last message.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor cursor = (Cursor) adapter.getItem(position);
		if (cursor.getInt(11) == 2) {
			// A brand thread (InboxLoader) opens as the brand's notification does.
			startActivity(new Intent(this, BSMConversation.class).putExtra("key_thread_id", cursor.getString(5))
					.putExtra("key_title", cursor.getString(1)));
			return;
		}
		Intent intent = new Intent(this, Conversation.class);
		intent.putExtra("address_id", cursor.getLong(9));
		intent.putExtra("address", cursor.getString(5));
		intent.putExtra("address_type", cursor.getInt(6));
		intent.putExtra("address_label", cursor.getInt(7));
		intent.putExtra("custom_address_label", cursor.getString(8));
		intent.putExtra("display_name_or_address", cursor.getString(1));
		intent.putExtra("contact_or_group_picture_url", cursor.getString(2));
		intent.putExtra("conversation_mode", cursor.getInt(11) == 1 ? 2 : 0);
		AnalyticsEvents.logOpenConversation("inbox");
		AccountManagerHolder.getInstance4().setInboxConversationPerfEventStartTime(System.currentTimeMillis());
		startActivity(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return id == 1 ? new AllRowsLoader(this) : new InboxLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == 1) {
			nativeAd = cursor;
			boolean hasAd = cursor != null && cursor.moveToFirst();
			if (hasAd) {
				NativeAdHelper.bindNativeAd(cursor, nativeAdView);
				adVisibility.onItemVisible(nativeAdView, new NativeAdMarker(cursor.getLong(0), 0));
			}
			nativeAdView.setVisibility(hasAd ? View.VISIBLE : View.GONE);
			return;
		}
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (loader.getId() != 1) {
			adapter.swapCursor(null);
		}
	}

	@Override
	public MenuFragment.MenuSection getMenuSection() {
		return MenuFragment.MenuSection.INBOX;
	}

	/**
	 * The pull-to-refresh of the inbox list.
	 */
	public static class Attacher {

		private final SwipeRefreshLayout layout;

		Attacher(SwipeRefreshLayout layout) {
			this.layout = layout;
		}

		public void setRefreshComplete() {
			layout.setRefreshing(false);
		}
	}

	/**
	 * The inbox view's threads and the brand threads (BrandDatabase), newest first by their last
	 * column, the time.
	 */
	static class InboxLoader extends DefaultCursorLoader {

		InboxLoader(Context context) {
			super(context);
		}

		@Override
		public Cursor loadCursor() {
			Cursor inbox = super.loadCursor();
			BrandDatabase database = BrandDatabase.getInstance();
			Cursor brands = null;
			try {
				brands = database.open().queryInboxThreads();
				MatrixCursor rows = new MatrixCursor(inbox.getColumnNames());
				int time = rows.getColumnCount() - 1;
				inbox.moveToFirst();
				brands.moveToFirst();
				while (!inbox.isAfterLast() || !brands.isAfterLast()) {
					Cursor next = brands.isAfterLast() || !inbox.isAfterLast() && inbox.getLong(time) >= brands.getLong(time) ? inbox : brands;
					Object[] row = new Object[time + 1];
					for (int i = 0; i <= time; i++) {
						row[i] = next.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) next.getLong(i) : next.getString(i);
					}
					rows.addRow(row);
					next.moveToNext();
				}
				return rows;
			} finally {
				DbUtils2.closeQuietly(inbox);
				DbUtils2.closeQuietly(brands);
				DbUtils2.release(database);
			}
		}
	}

	static class InboxAdapter extends CursorAdapter {

		InboxAdapter(Context context) {
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			int unread = cursor.getInt(10);
			((TextView) view.findViewById(android.R.id.text1)).setText(unread > 0 ? cursor.getString(1) + " (" + unread + ")" : cursor.getString(1));
			((TextView) view.findViewById(android.R.id.text2)).setText(cursor.getString(12));
		}
	}
}
