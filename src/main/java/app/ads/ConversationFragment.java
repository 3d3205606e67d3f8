/*
 * Shows one conversation as a list of text, picture, call, voicemail and group system rows.
 * onViewCreated runs initFragment, which adds the compose child fragments and then either installs
 * an empty in-memory ResultHolder (invite mode or an uncreated group) or starts the address
 * loader. That loader's result records the address ids and starts the conversation loader and,
 * without a thread id, the contact-details loader; existing groups also run the group loader.
 * Request-service messages arrive in onRequestCompleted and are reposted to the handler for
 * handleMessage. Mode, address_id and thread_id live in the arguments Bundle, and selectedPosition
 * links each menu or click to the row acted on later.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Toast;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;
import com.galvidex.sideline.activities.MediaViewer;
import com.galvidex.sideline.activities.SearchContacts;
import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.ui.ConversationListView;
import com.galvidex.sideline.ui.conversation.AbstractConversationCallItemView;
import com.galvidex.sideline.ui.conversation.AbstractConversationItemAnimatedTimestamp;
import com.galvidex.sideline.ui.conversation.AbstractConversationMessageItemView;
import com.galvidex.sideline.ui.conversation.AbstractConversationPictureItemView;
import com.galvidex.sideline.ui.conversation.ConversationCallDialedItemView;
import com.galvidex.sideline.ui.conversation.ConversationCallMissedItemView;
import com.galvidex.sideline.ui.conversation.ConversationCallReceivedItemView;
import com.galvidex.sideline.ui.conversation.ConversationGroupSystemMessageView;
import com.galvidex.sideline.ui.conversation.ConversationMessageIncomingItemView;
import com.galvidex.sideline.ui.conversation.ConversationMessageOutgoingItemView;
import com.galvidex.sideline.ui.conversation.ConversationPictureIncomingItemView;
import com.galvidex.sideline.ui.conversation.ConversationPictureOutgoingItemView;
import com.galvidex.sideline.ui.conversation.ConversationVoicemailItem;
import com.galvidex.sideline.util.VoicemailController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements five callback roles: Handler.Callback for request results reposted by
 * onRequestCompleted, the scroll listener for paging and timestamp display, RequestListener2 for
 * the request service, EventSink for onEvent, and DialogListener for dialog buttons.
 */
public class ConversationFragment extends LoggingFragment implements Handler.Callback,
        AbsListView.OnScrollListener, RequestListener2, EventSink, DialogHelper.DialogListener {

    private static int PAGE_SIZE = 28;
    /**
     * Read only by decodeText, which steps through it from an index derived from its start
     * argument.
     */
    private static final byte[] DECODE_KEY = { 93, -69, -32, 93, 17, -17, 6 };
    /**
     * Adapter position of the row last long-pressed or tapped, taken from the view tag that the
     * bind methods set to cursor.getPosition(). onContextItemSelected, onDialogButtonClick and
     * handleItemClick rely on it being set first; handleMessage resets it to -1 after
     * list-changing messages because positions shift.
     */
    private int selectedPosition;

    /**
     * Assigned in onViewCreated, so the methods that use it need the view to exist.
     */
    ConversationListView listView;

    private ConversationLoaderCallbacks loaderCallbacks;

    /**
     * Address cursor delivered by the MESSAGE_CONTACT_LOADER_ID loader; bindCallItem,
     * sendToAddress and showContentCreation read it, and onLoaderReset sets it back to null when
     * that loader's data is released.
     */
    Cursor messageCursor;

    /**
     * Row ids of the address cursor, rebuilt by loadContactAddressIds; non-group loaders receive
     * this list as "loader_address_ids", and getAddressIds falls back to address_id while it is
     * null.
     */
    ArrayList<Long> contactAddressIds;

    /**
     * Set when message 3009 arrives while the reload cannot run yet (production build, hidden
     * fragment or new group); setVisible(true) consumes it.
     */
    private boolean pendingReload;

    /**
     * Starts as true in onViewCreated and is changed afterwards only through setVisible.
     */
    private boolean visible;

    /**
     * Loader ids are unique within this fragment's LoaderManager. onCreateLoader,
     * logLoadFinished and onLoaderReset all switch on them.
     */
    private static final int MESSAGE_CONTACT_LOADER_ID = 0;

    private static final int CONVERSATION_LOADER_ID = 1;

    private static final int CONTACT_DETAILS_ID = 2;

    private static final int GROUP_DETAILS_LOADER_ID = 3;

    /**
     * Row view types, 0 through 10; ListView recycling needs every getItemViewType value to stay
     * below getViewTypeCount, which is 11.
     */
    private static final int CONVERSATION_ITEM_TYPE_INCOMING = 0;

    private static final int CONVERSATION_ITEM_TYPE_OUTGOING = 1;

    private static final int CALL_ITEM_TYPE_RECEIVED = 2;

    private static final int CALL_ITEM_TYPE_MISSED = 3;

    private static final int CALL_ITEM_TYPE_DIALED = 4;

    private static final int VOICEMAIL_ITEM = 5;

    private static final int PICTURE_ITEM_TYPE_INCOMING = 6;

    private static final int PICTURE_ITEM_TYPE_OUTGOING = 7;

    private static final int CONVERSATION_ITEM_TYPE_GROUP_INCOMING = 8;

    private static final int CONVERSATION_ITEM_TYPE_GROUP_OUTGOING = 9;

    private static final int SYSTEM_MESSAGE_ITEM = 10;

    /**
     * True from the moment onScroll asks for the full history until the conversation loader
     * delivers, so scroll callbacks in between do not restart the loader again.
     */
    private boolean loadingMore;

    /**
     * Mode codes compared with getConversationMode(), which reads the "conversation_mode"
     * argument; a Bundle without that key yields 0 and therefore MODE_NORMAL.
     */
    private final int MODE_NORMAL = 0;

    private final int MODE_INVITE = 1;

    private final int MODE_GROUP = 2;

    private final int MODE_OTHER = 3;

    /**
     * The host activity; onAttach casts it unconditionally, so any host must implement
     * MessageUpdateListener or attaching throws ClassCastException.
     */
    private MessageUpdateListener messageListener;

    /**
     * Created in onViewCreated with no cursor; initFragment, the loader callbacks and onEvent
     * later change, swap or append to its cursor.
     */
    ConversationAdapter conversationAdapter;

    /**
     * Set only when the host is a Conversation activity, which is why each callback site checks it
     * for null.
     */
    private ConversationCursorListener cursorListener;

    /**
     * Set when a picture tap opens MediaViewer; onStop then skips clearing the notification
     * conversation ids and resets the flag, so the skip applies to one stop only.
     */
    private boolean mediaViewerOpened;

    private ConversationEventListener eventListener;

    /**
     * Created in registerEventListeners and handed to picture rows and outgoing message rows
     * during binding.
     */
    private View.OnClickListener clickListener;

    /**
     * One instance shared by the picture rows, which receive it in bindPictureItem.
     */
    private ListScrollHandler scrollHandler = new ListScrollHandler();

    /**
     * Adapter position of the voicemail to auto-play, or -1 for none; set when the conversation
     * loader delivers with "play_voicemail" true and cleared by bindVoicemailItem once that row
     * binds.
     */
    private int playVoicemailPosition = -1;

    /**
     * Built in the constructor with this fragment as its callback, so it exists before any request
     * listener is registered; handleMessage runs on its looper.
     */
    private Handler handler;

    /**
     * Host callback fed by onEvent code 1004 with each newly appended record, except in invite
     * mode.
     */
    public interface MessageUpdateListener {
        void onMessageUpdated(MessageRecord record);
    }

    /**
     * Host callback for event codes 1001 and 1002 passed through onEvent.
     */
    public interface ConversationEventListener {
        void onPrimaryEvent();

        void onSecondaryEvent();
    }

    /**
     * Host callback receiving loader results: the address cursor, null when that cursor is reset,
     * and the group cursor or null.
     */
    public interface ConversationCursorListener {
        void onMessageCursorUpdated(Cursor cursor);

        void onCursorReset(Cursor cursor);

        void onContactCursorUpdated(Cursor cursor);

        void onGroupCursorUpdated(Cursor cursor);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        messageListener = (MessageUpdateListener) activity;
        // cursorListener and eventListener are assigned only for a Conversation host; other hosts
        // leave them null and the null checks elsewhere skip those callbacks.
        if (activity instanceof Conversation) {
            cursorListener = (ConversationCursorListener) activity;
            eventListener = (ConversationEventListener) activity;
        }
    }

    /**
     * The handler exists from construction, before any lifecycle callback runs.
     */
    public ConversationFragment() {
        handler = new LoggingFragment.FragmentHandler(this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        return inflater.inflate(R.layout.conversation_fragment, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ConversationListView) view.findViewById(R.id.messages);
        // The adapter must exist before initFragment, which may install an empty ResultHolder on
        // it, and before any loader delivers.
        conversationAdapter = new ConversationAdapter(getActivity());
        listView.setAdapter(conversationAdapter);
        listView.setOnScrollListener(this);
        // Loaders start before this fragment registers for request codes; registerEventListeners
        // also creates clickListener.
        initFragment();
        registerEventListeners();
        visible = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the timestamp fade of each row currently on screen when the fragment returns to
        // the foreground.
        refreshTimestamps();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the conversation ids held by CallNotificationHelper unless this stop followed a
        // picture tap that opened MediaViewer.
        if (!mediaViewerOpened) {
            CallNotificationHelper.setConversationPair(-1L, -1L);
            CallNotificationHelper.setConversationId(-1L);
        }
        mediaViewerOpened = false;
        // Message 2154 is sent on each stop, including those caused by MediaViewer.
        RequestService2.getInstance().sendWhatWithFlag(2154, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sends 2082 and then removes this fragment as a listener from the request service; the
        // registrations come from registerEventListeners.
        RequestService2.getInstance().sendWhatWithFlag(2082, true);
        RequestService2.getInstance().removeListenerEverywhere(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        // A reload deferred by handleMessage runs once the fragment becomes visible; a new group
        // has no address id yet, so it drops the reload but still clears pendingReload.
        if (pendingReload && this.visible) {
            if (!isNewGroup()) {
                loadConversationAsync();
            }
            pendingReload = false;
        }
    }

    /**
     * Scans from the last row backwards and returns the position of the newest row whose status is
     * 4, or -1 if none; for statuses [1, 4, 1, 4, 1] it returns 3. The cursor is left on the
     * matched row, or before the first row when nothing matches.
     */
    private int findLastDialedPosition(Cursor cursor) {
        if (cursor.moveToLast()) {
            do {
                if (MessageCursorUtils.getStatus(cursor) == 4) {
                    return cursor.getPosition();
                }
            } while (cursor.moveToPrevious());
        }
        return -1;
    }

    /**
     * Returns the getDuration value of the last row, which logLoadFinished hands to the compose
     * fragment as its last message id; an empty cursor yields 0.
     */
    private long getLastCursorId(Cursor cursor) {
        return cursor.moveToLast() ? MessageCursorUtils.getDuration(cursor) : 0L;
    }

    /**
     * Replaces contactAddressIds with one id per row only when the cursor has rows; an empty
     * cursor leaves the previous list, possibly null, in place.
     */
    private void loadContactAddressIds(Cursor cursor) {
        Preconditions.check(BuildFlags.ASSERTS_ENABLED && DbUtils2.hasRows(cursor), "cursor is invalid: "
                + cursor);
        if (cursor.moveToFirst()) {
            contactAddressIds = new ArrayList<Long>();
            do {
                contactAddressIds.add(ContactCursorUtils.getId(cursor));
            } while (cursor.moveToNext());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each row view stores its adapter position as its tag in the bind methods, so the row
        // cases read selectedPosition from v.getTag() before onContextItemSelected uses it.
        // R.id.messages is the list itself, reached through showListContextMenu.
        switch (v.getId()) {
            case R.id.messages:
                getActivity().getMenuInflater().inflate(R.menu.add_contact_menu, menu);
                break;
            // Call rows get a single delete item; status 3 or 7 titles the menu as calls, any
            // other status as voicemails, and voicemail rows below use the same rule.
            case R.id.ll_conversation_call_item:
                menu.add(0, R.id.menu_item_message_delete, 0, R.string.menu_item_delete);
                selectedPosition = (Integer) v.getTag();
                Cursor cursor = (Cursor) conversationAdapter.getItem(selectedPosition);
                int status = MessageCursorUtils.getStatus(cursor);
                int title = (status == 3 || status == 7) ? R.string.title_conversation_list_item_calls
                        : R.string.title_conversation_list_item_voicemails;
                menu.setHeaderTitle(title);
                break;
            case R.id.conversation_message_text:
                selectedPosition = (Integer) v.getTag();
                menu.clear();
                getActivity().getMenuInflater().inflate(R.menu.context_message, menu);
                menu.setHeaderTitle(getString(R.string.title_conversation_list_item));
                break;
            // Picture rows: when the media URL is cached and the local media file exists, the save
            // item is removed; when the URL is not cached, the whole menu collapses to a delete
            // item.
            case R.id.iv_conversation_picture:
            case R.id.rl_picture_layout:
                selectedPosition = (Integer) v.getTag();
                menu.clear();
                menu.setHeaderTitle(getString(R.string.title_conversation_list_item));
                getActivity().getMenuInflater().inflate(R.menu.context_media_object, menu);
                Cursor cursorMediaObject = (Cursor) conversationAdapter.getItem(selectedPosition);
                String mediaUrl = MessageCursorUtils.getSenderNumber(cursorMediaObject);
                if (AppCaches.getInstance().getFileNames().isCached(mediaUrl)) {
                    if (AddressNormalizer
                            .getMediaFile(getActivity(), mediaUrl,
                                    MessageCursorUtils.getExtraData(cursorMediaObject)).exists()) {
                        menu.removeItem(R.id.menu_item_media_object_save);
                    }
                } else {
                    menu.clear();
                    menu.add(0, R.id.menu_item_media_object_delete, 0, R.string.menu_item_delete);
                }
                break;
            case R.id.ll_voicemail_layout:
                menu.add(0, R.id.menu_item_message_delete, 0, R.string.menu_item_delete);
                selectedPosition = (Integer) v.getTag();
                cursor = (Cursor) conversationAdapter.getItem(selectedPosition);
                status = MessageCursorUtils.getStatus(cursor);
                title = (status == 3 || status == 7) ? R.string.title_conversation_list_item_calls
                        : R.string.title_conversation_list_item_voicemails;
                menu.setHeaderTitle(title);
                break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(
                Context.CLIPBOARD_SERVICE);
        // getItem positions the adapter's own cursor on selectedPosition, so the moveToNext and
        // moveToPrevious calls below move that shared cursor and later code re-fetches the row
        // with getItem. The cast requires the adapter cursor to be a ResultHolder.
        ResultHolder cursor = (ResultHolder) conversationAdapter.getItem(selectedPosition);
        long selectedItem = 0;
        long next = 0;
        // The value read by getSenderNumber is treated as the media URL by the media cases below.
        String mediaUrl = MessageCursorUtils.getSenderNumber(cursor);
        switch (item.getItemId()) {
            case R.id.menu_item_message_copy:
                PhoneUtils.trackEvent("Press and hold conversation event", "selection", "copy");
                clipboard.setText(MessageCursorUtils.getBody(cursor));
                break;
            case R.id.menu_item_message_forward:
                PhoneUtils
                        .trackEvent("Press and hold conversation event", "selection", "forward");
                Intent forwardMessage = new Intent(getActivity(), SearchContacts.class);
                // The extra key comes from decodeText(0, 0, 0), the same call showContentCreation
                // uses to read a forwarded message text, so both ends agree; the result for
                // request code 1027 comes back through onActivityResult.
                forwardMessage.putExtra(decodeText(0, 0, 0), MessageCursorUtils.getBody(cursor));
                forwardMessage.putExtra("mode", 1);
                startActivityForResult(forwardMessage, 1027);
                break;
            case R.id.menu_item_message_delete:
                PhoneUtils.trackEvent("Press and hold conversation event", "selection", "delete");
                // A grouped row carrying several ids sends all of them to ListUpdateTask2,
                // together with the row id of the adapter's last row.
                if (MessageCursorUtils.getItemCount(cursor) > 1) {
                    List<Long> ids = MessageCursorUtils.getIdList(cursor);
                    Cursor globalCursor = conversationAdapter.getCursor();
                    globalCursor.moveToPosition(globalCursor.getCount() - 1);
                    long lastCursorId = MessageCursorUtils.getRowId(globalCursor);
                    PhoneUtils.executeTask(new ListUpdateTask2(lastCursorId, ids));
                } else {
                    // For a single-item row, the next row's id is compared with this one; on the
                    // last row next stays 0. Example: ids 42 then 42 take the DeleteMessagesTask
                    // branch with the next row's sender number; ids 42 then 43 take the
                    // ListUpdateTask2 branch.
                    selectedItem = MessageCursorUtils.getRowId(cursor);
                    if (cursor.moveToNext()) {
                        next = MessageCursorUtils.getRowId(cursor);
                    }

                    if (selectedItem == next) {
                        // The cursor now sits on the next row, so the server id comes from that
                        // row.
                        String serverExternalId = MessageCursorUtils.getSenderNumber(cursor);
                        if (!TextUtils.isEmpty(serverExternalId)) {
                            new DeleteMessagesTask(null, serverExternalId).execute(next);
                        }
                    } else {
                        Cursor tempCursor = conversationAdapter.getCursor();
                        tempCursor.moveToPosition(tempCursor.getCount() - 1);
                        long lastCursorId = MessageCursorUtils.getRowId(tempCursor);
                        // Re-fetched because moveToNext moved the shared cursor off the selected
                        // row.
                        cursor = (ResultHolder) conversationAdapter.getItem(selectedPosition);
                        ListUpdateTask2 listUpdateTask;
                        // Group conversations also pass the group's address id.
                        if (getConversationMode() == MODE_GROUP) {
                            listUpdateTask = new ListUpdateTask2(lastCursorId, Collections.singletonList(MessageCursorUtils.getRowId(cursor)),
                                    getAddressId2());
                        } else {
                            listUpdateTask = new ListUpdateTask2(lastCursorId, Collections.singletonList(MessageCursorUtils.getRowId(cursor)));
                        }
                        PhoneUtils.executeTask(listUpdateTask);
                    }
                }
                break;
            case R.id.menu_item_media_object_save:
                // Returns true at once, so only the save case skips the superclass handler.
                new SaveImageTask(mediaUrl, MessageCursorUtils.getExtraData(cursor),
                        getActivity()).execute();
                return true;
            case R.id.menu_item_media_object_copy:
                PhoneUtils.trackEvent("Press and hold conversation event", "selection", "copy");
                // Resolves a file path in order: the cached path, the local path for a remote URL,
                // otherwise the media file path. The path is stored as the application's pending
                // action and the clipboard text is emptied.
                FileNames fileNames = AppCaches.getInstance().getFileNames();
                String state;
                if (fileNames.isCached(mediaUrl)) {
                    state = fileNames.getCachedPath(mediaUrl);
                } else {
                    state = AddressNormalizer.isRemoteUrl(mediaUrl) ? AddressNormalizer
                            .getLocalFilePath(mediaUrl) : AddressNormalizer.getMediaFile(getActivity(),
                            mediaUrl, MessageCursorUtils.getExtraData(cursor)).getAbsolutePath();
                }
                TFApplication.getInstance2().setPendingAction(state);
                clipboard.setText(null);
                break;
            case R.id.menu_item_media_object_forward:
                PhoneUtils
                        .trackEvent("Press and hold conversation event", "selection", "forward");

                // Same path resolution as copy; the path goes to SearchContacts in mode 1, and the
                // host activity finishes.
                fileNames = AppCaches.getInstance().getFileNames();
                String attachmentPath;
                if (fileNames.isCached(mediaUrl)) {
                    attachmentPath = fileNames.getCachedPath(mediaUrl);
                } else {
                    attachmentPath = AddressNormalizer.isRemoteUrl(mediaUrl) ? AddressNormalizer
                            .getLocalFilePath(mediaUrl) : AddressNormalizer.getMediaFile(getActivity(),
                            mediaUrl, MessageCursorUtils.getExtraData(cursor)).getAbsolutePath();
                }
                Intent selectForward = new Intent(getActivity(), SearchContacts.class);
                selectForward.putExtra("attachment_path", attachmentPath);
                selectForward.putExtra("mode", 1);
                startActivity(selectForward);
                getActivity().finish();
                break;
            case R.id.menu_item_media_object_delete:
                PhoneUtils.trackEvent("Press and hold conversation event", "selection", "delete");
                // Mirrors the single-item text delete but compares with the previous row: if it
                // has the same id, that previous row's body goes to DeleteMessagesTask as
                // mediaUrl. On the first row moveToPrevious fails and selectedItem stays 0.
                next = MessageCursorUtils.getRowId(cursor);
                if (cursor.moveToPrevious()) {
                    selectedItem = MessageCursorUtils.getRowId(cursor);
                }

                if (next == selectedItem) {
                    String messageText = MessageCursorUtils.getBody(cursor);
                    if (!TextUtils.isEmpty(messageText)) {
                        new DeleteMessagesTask(messageText, null).execute(selectedItem);
                    }
                } else {
                    // Re-fetched after moveToPrevious; the row's own id is passed both as the last
                    // id and as the single id to update.
                    cursor = (ResultHolder) conversationAdapter.getItem(selectedPosition);
                    PhoneUtils.executeTask(new ListUpdateTask2(MessageCursorUtils.getRowId(cursor),
                            Collections.singletonList(MessageCursorUtils.getRowId(cursor))));
                }
                break;
        }
        // Every case except save reaches here, letting the superclass report whether the item was
        // handled.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onEvent(int eventType, Object... data) {
        // Codes 1003 and 1004 cast data[0], so their senders must supply an Integer and a
        // MessageRecord respectively.
        switch (eventType) {
            case 1001:
                if (eventListener != null) {
                    eventListener.onPrimaryEvent();
                }
                break;
            case 1002:
                if (eventListener != null) {
                    eventListener.onSecondaryEvent();
                }
                break;
            case 1003:
                Integer unreadCount = (Integer) data[0];
                // An unread count of -1 reloads the full history; in invite mode the count is
                // instead written into column 11 of the in-memory ResultHolder's last row, and the
                // adapter is notified because the cursor object itself did not change.
                if (unreadCount == -1) {
                    loadMessages(true, Integer.MAX_VALUE);
                } else if (getConversationMode() == MODE_INVITE) {
                    ResultHolder cursorHolder = (ResultHolder) conversationAdapter.getCursor();
                    cursorHolder.setField(cursorHolder.getCount() - 1, 11, unreadCount);
                    conversationAdapter.notifyDataSetChanged();
                }
                break;
            case 1004:
                MessageRecord messageRecord = (MessageRecord) data[0];
                // Appends the record to the adapter's ResultHolder instead of reloading; the
                // message text is converted with HtmlTextUtil.toLinkedText before packing.
                if (conversationAdapter.getCursor() != null) {
                    ResultHolder conversationCursor = (ResultHolder) conversationAdapter.getCursor();
                    conversationCursor.addRow(MessageCursorUtils.packRow(messageRecord.getId(),
                            messageRecord.getContactAddressId(),
                            messageRecord.getMethod(),
                            messageRecord.getDirection(),
                            HtmlTextUtil.toLinkedText(messageRecord.getMessageText()),
                            messageRecord.getSyncState(),
                            messageRecord.getTimestamp(),
                            messageRecord.getDuration(),
                            messageRecord.isConnected() ? 1 : 0,
                            messageRecord.getMediaUrl(),
                            messageRecord.getCallId(),
                            messageRecord.getMessageState(),
                            messageRecord.getErrorCode(),
                            messageRecord.getErrorMessage(),
                            messageRecord.getServerExternalId(),
                            messageRecord.getMessageType()));
                    conversationAdapter.notifyDataSetChanged();
                }
                if (getConversationMode() != MODE_INVITE && messageListener != null) {
                    // A group still without address_id takes the record's group local id, after
                    // which isNewGroup returns false and the loaders can be started for it.
                    if (getAddressId2() == -1L) {
                        getArguments().putLong("address_id",
                                messageRecord.getGroupLocalId());
                    }
                    messageListener.onMessageUpdated(messageRecord);
                }
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The scrolling flag is set on the first non-idle state only; returning to idle clears it
        // and rebinds the visible rows so their timestamps follow the idle state again.
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && !conversationAdapter.isScrolling()) {
            conversationAdapter.setScrolling(true);
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            conversationAdapter.setScrolling(false);
            conversationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Loads older history once: with no explicit limit argument the first load asks for 100
        // rows, so a total of exactly 100 with the first visible row at index 30 or less restarts
        // the loader without a limit. Example: 100 rows with first visible 25 triggers; first
        // visible 40 does not.
        if (!getArguments().containsKey("converstion_items_limit") && !loadingMore
                && totalItemCount == 100 && firstVisibleItem <= 30) {
            loadingMore = true;
            loadMessages(true, Integer.MAX_VALUE);
        }
    }

    /**
     * Dismissing or cancelling a dialog takes no action; only onDialogButtonClick reacts.
     */
    @Override
    public void onDismiss(DialogFragment fragment) {

    }

    @Override
    public void onCancel(DialogFragment fragment) {

    }

    @Override
    public void onDialogButtonClick(int buttonType, DialogFragment fragment) {
        // Positive answers to dialogs tagged "resend_dialog" resend the row at selectedPosition,
        // set by the click that opened the dialog. With carrier sending enabled and a media URL on
        // the row, a carrier dialog is shown instead of resending.
        if ("resend_dialog".equals(fragment.getTag()) && buttonType == DialogInterface.BUTTON_POSITIVE) {
            Cursor cursor = (Cursor) conversationAdapter.getItem(selectedPosition);
            if (AccountManagerHolder.getInstance4().isSendMessageViaCarrier() && !TextUtils.isEmpty(MessageCursorUtils.getSenderNumber(cursor))) {
                 DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.createDialog(
                                getString(R.string.send_mms_via_carrier, PhoneUtils.getCarrierName(),
                                        getString(R.string.brand_name), PhoneUtils.getCarrierName()),
                                null), null);
            } else {
                resendMessage(cursor);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this fragment, such as request 1027, are passed on to
        // each child fragment; the null check covers a child manager that returns no list.
        List<Fragment> attachedFragments = getChildFragmentManager().getFragments();
        if (attachedFragments != null) {
            for (Fragment fragment : attachedFragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The parameter, the adapter row chosen in onDialogButtonClick, shadows the messageCursor
     * field.
     */
    private void resendMessage(Cursor messageCursor) {
        Preconditions.check(BuildFlags.ASSERTS_ENABLED && messageCursor != null && messageCursor.getCount() > 0,
                "cursor is not valid: " + messageCursor);
        new ContactLookupTask3(this).execute(messageCursor);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Message 2155 is checked before the generic error test, so its network error still closes
        // the loading dialog and shows a dialog, while any other result finishes the host
        // activity. Other error messages return false, unhandled.
        if (message.what == 2155) {
            showLoadingDialog(false);
            if (MessageCodes.isNetworkError(message)) {
                DialogHelper.showDialog(getActivity().getSupportFragmentManager(), 
                        DialogHelper.createDialog(getString(R.string.error_blocking_contact_without_internet), null),
                        null);
            } else {
                getActivity().finish();
            }
            return true;
        } else if (MessageCodes.isErrorMessage(message)) {
            return false;
        }
        switch (message.what) {
            case 2108:
                // The invite text from the request is copied into the compose fragment, found by
                // the tag showContentCreation gave it.
                InviteMessageRequest.InviteMessageResult contactExtras = (InviteMessageRequest.InviteMessageResult) message.obj;
                MessageComposeFragment composeFragment = (MessageComposeFragment) getChildFragmentManager()
                        .findFragmentByTag("content_creation");
                if (composeFragment != null) {
                    composeFragment.setMessageText(contactExtras.getMessage());
                }
                return true;
            case 3009:
            case 3014:
            case 3019:
                // Outside invite mode, 3009 reloads the conversation or defers it through
                // pendingReload. For existing conversations, all three codes then start the
                // contact loader when no thread id is known and restart the conversation loader
                // without a limit.
                if (getConversationMode() != MODE_INVITE) {
                    if (message.what == 3009) {
                        if (TFApplication.getInstance2().isProduction() || !visible
                                || isNewGroup()) {
                            pendingReload = true;
                        } else {
                            loadConversationAsync();
                        }
                    }
                    if (!isNewGroup()) {
                        if (getThreadId() == -1L) {
                            initContactLoader(false);
                        }
                        loadMessages(true, Integer.MAX_VALUE);
                    }
                }
                // Positions change after these reloads, so the saved row is forgotten.
                selectedPosition = -1;
                return true;
            case 2163:
            case 3026:
                // Group details are re-queried; a new group has no id to query with.
                if (!isNewGroup()) {
                    initGroupLoader(true);
                }
                return true;
            case 3010:
            case 3011:
            case 3012:
            case 3017:
            case 3018:
            case 3024:
            case 3025:
                // These codes restart the address loader, whose delivery in turn reloads ids and
                // messages.
                if (getConversationMode() != MODE_INVITE) {
                    if (!isNewGroup()) {
                        initMessageLoader(true);
                    }
                }
                return true;
            case 2093:
                FileLogger.getInstance().info("SUCCESS sending message through native.");
                // falls through
            case 2015:
                // 2093 logs and then shares 2015's handling: a pending invite is tracked once, and
                // its argument flag is cleared so a later success does not track it again.
                if (isSendingInvite()) {
                    FlurryManager2.getInstance().logUntimedEvent("True SMS Invite");
                    PhoneUtils.trackEvent("True SMS Invite", "", 1);
                    getArguments().putBoolean("sending_invite", false);
                }
                return true;
            case 2074:
                RequestService2.getInstance().sendWhat(6006);
                return true;
            case 2150:
                DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                    DialogHelper.NoConnectionDialog.createConnectionDialog(false),
                    "no_connection_dialog");
                return true;
            case 2151:
                refreshTimestamps();
                return true;
        }
        return false;
    }

    @Override
    public void onRequestCompleted(Task2 task, Message message) {
        // Message.obtain(message) posts a copy to the handler, so handleMessage runs on the
        // handler's looper and the original stays with its sender.
        handler.sendMessage(Message.obtain(message));
    }

    private void refreshTimestamps() {
        // Each child is cast just as bindView casts rows, so every list child must be an
        // AbstractConversationItemAnimatedTimestamp.
        for (int i = 0; i < listView.getChildCount(); i++) {
            AbstractConversationItemAnimatedTimestamp conversationItem = (AbstractConversationItemAnimatedTimestamp) listView
                    .getChildAt(i);
            conversationItem.resetTimestampFade();
        }
    }

    private void registerEventListeners() {
        // Registers 21 request codes; onDestroyView removes this listener, and handleMessage
        // decides which codes it acts on.
        RequestService2.getInstance().addListener(2108, this);
        RequestService2.getInstance().addListener(2037, this);
        RequestService2.getInstance().addListener(2150, this);
        RequestService2.getInstance().addListener(2151, this);
        RequestService2.getInstance().addListener(3010, this);
        RequestService2.getInstance().addListener(3011, this);
        RequestService2.getInstance().addListener(3012, this);
        RequestService2.getInstance().addListener(3009, this);
        RequestService2.getInstance().addListener(3019, this);
        RequestService2.getInstance().addListener(3014, this);
        RequestService2.getInstance().addListener(3013, this);
        RequestService2.getInstance().addListener(3018, this);
        RequestService2.getInstance().addListener(3017, this);
        RequestService2.getInstance().addListener(2155, this);
        RequestService2.getInstance().addListener(3026, this);
        RequestService2.getInstance().addListener(3024, this);
        RequestService2.getInstance().addListener(3025, this);
        RequestService2.getInstance().addListener(2093, this);
        RequestService2.getInstance().addListener(2015, this);
        RequestService2.getInstance().addListener(2074, this);
        RequestService2.getInstance().addListener(2163, this);
        clickListener = new ConversationClickListener();
    }

    private void initFragment() {
        // The compose fragments are added first, for every mode.
        Bundle args = getArguments();
        showContentCreation(args);
        loaderCallbacks = new ConversationLoaderCallbacks(getActivity());
        // Invite mode and new groups have no stored conversation to query, so they start with an
        // empty ResultHolder that onEvent appends to; other modes start the address loader.
        if (getConversationMode() == MODE_INVITE || isNewGroup()) {
            conversationAdapter.changeCursor(new ResultHolder(MessageCursorUtils.allColumns));
        } else {
            initMessageLoader(false);
        }

        // Only existing groups run the group details loader.
        if (getConversationMode() == MODE_GROUP && !isNewGroup()) {
            initGroupLoader(false);
        }
    }

    private void initMessageLoader(boolean restart) {
        Bundle args = new Bundle();
        Assertions.check(BuildFlags.ASSERTS_ENABLED && getAddressId2() != -1L, "getAddressId() returns DEFAULT_NUMBER_VALUE!");
        args.putLong("loader_contact_id", getAddressId2());
        args.putBoolean("is_group_conversation", getConversationMode() == MODE_GROUP);
        // restart=true re-queries and replaces the previous loader, while false reuses an existing
        // loader with the same id and its last data.
        if (restart) {
            getLoaderManager().restartLoader(MESSAGE_CONTACT_LOADER_ID, args, loaderCallbacks);
        } else {
            getLoaderManager().initLoader(MESSAGE_CONTACT_LOADER_ID, args, loaderCallbacks);
        }
    }

    /**
     * Starts the conversation loader with a row limit: getItemsLimit() on first load,
     * Integer.MAX_VALUE when reloading the full history. Group mode queries by group id and other
     * modes by contactAddressIds; hasLoaderArgs skips the call when neither is usable.
     */
    private void loadMessages(boolean restart, int limit) {
        Bundle args = new Bundle();
        if (getConversationMode() == MODE_GROUP) {
            Assertions.check(BuildFlags.ASSERTS_ENABLED && getAddressId2() != -1L, "getAddressId() returns DEFAULT_NUMBER_VALUE!");
            args.putLong("loader_group_id", getAddressId2());
        } else {
            Assertions.check(BuildFlags.ASSERTS_ENABLED && contactAddressIds != null && contactAddressIds.size() > 0,
                    "contactAddressIds is null or empty!");
            args.putSerializable("loader_address_ids", contactAddressIds);
        }
        args.putInt("loader_limit", limit);
        if (hasLoaderArgs(args)) {
            if (!restart) {
                getLoaderManager().initLoader(CONVERSATION_LOADER_ID, args, loaderCallbacks);
            } else {
                getLoaderManager().restartLoader(CONVERSATION_LOADER_ID, args, loaderCallbacks);
            }
        }
    }

    /**
     * Queries group details by address_id; both callers run it only while isNewGroup() is false.
     */
    private void initGroupLoader(boolean restart) {
        Bundle args = new Bundle();
        Assertions.check(BuildFlags.ASSERTS_ENABLED && getAddressId2() != -1L, "getAddressId() returns DEFAULT_NUMBER_VALUE!");
        args.putLong("loader_group_id", getAddressId2());
        if (restart) {
            getLoaderManager().restartLoader(GROUP_DETAILS_LOADER_ID, args, loaderCallbacks);
        } else {
            getLoaderManager().initLoader(GROUP_DETAILS_LOADER_ID, args, loaderCallbacks);
        }
    }

    /**
     * Both callers start this loader only while no thread id is known; its delivery writes the
     * thread_id argument from column 0.
     */
    private void initContactLoader(boolean restart) {
        Bundle args = new Bundle();
        if (getConversationMode() == MODE_GROUP) {
            Assertions.check(BuildFlags.ASSERTS_ENABLED && getAddressId2() != -1L, "getAddressId() returns DEFAULT_NUMBER_VALUE!");
            args.putLong("loader_group_id", getAddressId2());
        } else {
            Assertions.check(BuildFlags.ASSERTS_ENABLED && contactAddressIds != null && contactAddressIds.size() > 0,
                    "contactAddressIds is null or empty!");
            args.putSerializable("loader_address_ids", contactAddressIds);
        }
        if (hasLoaderArgs(args)) {
            if (restart) {
            getLoaderManager().restartLoader(CONTACT_DETAILS_ID, args, loaderCallbacks);
            } else {
                getLoaderManager().initLoader(CONTACT_DETAILS_ID, args, loaderCallbacks);
            }
        }
    }

    /**
     * True when either usable key is present: a group id other than -1, or an address id list that
     * is not null. Example: group mode with address_id -1 gives false, as does non-group mode
     * before contactAddressIds is filled.
     */
    private boolean hasLoaderArgs(Bundle args) {
        return (args.containsKey("loader_group_id")
                && args.getLong("loader_group_id") != -1L)
                || (args.containsKey("loader_address_ids") && args
                        .getSerializable("loader_address_ids") != null);
    }

    /**
     * Maps the mode to a sender type and builds the compose fragment's arguments from this
     * fragment's arguments; a message passed in under the decodeText(0, 0, 0) key is carried over
     * in any mode.
     */
    private void showContentCreation(Bundle arguments) {
        Bundle contentArguments = new Bundle();
        MessageSenderFactory.SenderType senderType = null;
        switch (getConversationMode()) {
            case MODE_NORMAL:
                senderType = MessageSenderFactory.SenderType.NORMAL;
                break;
            case MODE_INVITE:
                senderType = MessageSenderFactory.SenderType.INVITE;
                break;
            case MODE_GROUP:
                senderType = MessageSenderFactory.SenderType.GROUP;
                break;
        }

        contentArguments.putSerializable("sender_type", senderType);

        if (arguments.containsKey(decodeText(0, 0, 0))) {
            contentArguments.putString("message", arguments.getString(decodeText(0, 0, 0)));
        }
        switch (senderType) {
            case NORMAL:
                // Uses the address cursor's id when it already has rows, otherwise address_id.
                if (DbUtils2.hasRowsAndMove(messageCursor)) {
                    contentArguments.putLong("contact_id",
                            ContactCursorUtils.getId(messageCursor));
                } else {
                    contentArguments.putLong("contact_id", getAddressId2());
                }
                contentArguments.putLong("thread_id", getThreadId());
                if (arguments.containsKey("attachment_path")) {
                    contentArguments.putString("image_path",
                            arguments.getString("attachment_path"));
                }
                break;
            case INVITE:
                // Invite mode requires both invite extras; the message and the recipient list pass
                // straight through.
                Assertions.check(BuildFlags.ASSERTS_ENABLED && arguments
                        .containsKey("extra_invite_contacts")
                        && arguments.containsKey("extra_invite_message"), "Missing data for invite");
                String message = arguments.getString("extra_invite_message");
                contentArguments.putString("message", message);
                contentArguments.putParcelableArrayList("invite_recepient_list",
                        arguments.getParcelableArrayList("extra_invite_contacts"));
                break;
            case GROUP:
                contentArguments.putString("group_phone_number", getAddress());
                contentArguments.putLong("contact_id", getAddressId2());
                contentArguments.putParcelableArrayList("group_member_list",
                        arguments.getParcelableArrayList("group_member_list"));
                break;
            default:
                Assertions.check(BuildFlags.ASSERTS_ENABLED && false, "no such type: " + senderType);
        }

        // The three child fragments are wired before placement: compose takes the attached-picture
        // fragment as options listener, the attach-options fragment as media listener, and this
        // fragment for overlays.
        MessageComposeFragment composeFragment = new MessageComposeFragment();
        AttachOptionsFragment fragOptions = new AttachOptionsFragment();
        AttachedPictureFragment imageAttacher = new AttachedPictureFragment();
        composeFragment.setOptionsListener(imageAttacher);
        composeFragment.setMediaListener(fragOptions);
        composeFragment.setOverlayListener(this);
        composeFragment.setArguments(contentArguments);

        // replace keeps a single instance per container when the view is recreated; the options
        // panel starts hidden, and commitAllowingStateLoss does not throw if state was already
        // saved.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.content_creation, composeFragment, "content_creation");
        transaction.replace(R.id.attach_options, fragOptions);
        transaction.replace(R.id.attached_image_container, imageAttacher);
        transaction.hide(fragOptions);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Creates and receives the four loaders keyed by the loader ids above; all result handling
     * runs in logLoadFinished.
     */
    class ConversationLoaderCallbacks extends LoaderTimingCallbacks {
        public ConversationLoaderCallbacks(Activity activity) {
            super(activity);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            super.onCreateLoader(id, args);
            Loader<Cursor> loader = null;
            // Each id maps to one loader class; the argument keys read here are those written by
            // initMessageLoader, loadMessages, initContactLoader and initGroupLoader, and an
            // absent group id reads as 0.
            switch (id) {
                case MESSAGE_CONTACT_LOADER_ID:
                    long addressId = args.getLong("loader_contact_id");
                    Assertions.check(BuildFlags.ASSERTS_ENABLED && addressId > 0, "contactAddressId: " + addressId
                            + " should be > 0");
                    loader = new AddressCursorLoader(ConversationFragment.this.getActivity(), addressId,
                            args.getBoolean("is_group_conversation"));
                    break;
                case CONVERSATION_LOADER_ID:
                    ArrayList<Long> contactIds = (ArrayList<Long>) args
                            .getSerializable("loader_address_ids");
                    long groupId = args.getLong("loader_group_id", 0);
                    Assertions.check(BuildFlags.ASSERTS_ENABLED && (contactIds != null && contactIds.size() > 0)
                            || (groupId > 0), "passed values are invalid");
                    loader = new ConversationCursorLoader(ConversationFragment.this.getActivity(), contactIds, groupId,
                            args.getInt("loader_limit"));
                    break;
                case CONTACT_DETAILS_ID:
                    contactIds = (ArrayList<Long>) args.getSerializable("loader_address_ids");
                    groupId = args.getLong("loader_group_id", 0);
                    Assertions.check(BuildFlags.ASSERTS_ENABLED && (contactIds != null && contactIds.size() > 0)
                            || (groupId > 0), "passed values are invalid");
                    loader = new IdsOrThreadCursorLoader(ConversationFragment.this.getActivity(), contactIds, groupId);
                    break;
                case GROUP_DETAILS_LOADER_ID:
                    groupId = args.getLong("loader_group_id", 0);
                    Assertions.check(BuildFlags.ASSERTS_ENABLED && groupId > 0, "groupId is invalid");
                    loader = new IdNoFlagCursorLoader(ConversationFragment.this.getActivity(), groupId);
                    break;
                default:
                    Assertions.check(BuildFlags.ASSERTS_ENABLED && false,
                            "onLoadFinished() no loader was initiated with id: " + id);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            logLoadFinished(loader, (Cursor) data);
        }

        @Override
        public void logLoadFinished(Loader loader, Cursor cursor) {
            super.logLoadFinished(loader, cursor);
            // The compose fragment is looked up once per delivery and may be null, so each use
            // below checks it; a null cursor is ignored entirely.
            MessageComposeFragment composeFragment = (MessageComposeFragment) getChildFragmentManager()
                    .findFragmentByTag("content_creation");
            if (cursor != null) {
                switch (loader.getId()) {
                    // The address cursor drives the rest: a group whose cursor is empty closes the
                    // activity. Otherwise the ids feed loadMessages, the contact loader starts if
                    // no thread id is known, a pending invite is sent, and the conversation sync
                    // runs.
                    case MESSAGE_CONTACT_LOADER_ID:
                        if (cursorListener != null) {
                            cursorListener.onMessageCursorUpdated(cursor);
                        }
                        messageCursor = cursor;
                        if (getConversationMode() == MODE_GROUP
                                && messageCursor.getCount() == 0) {
                            ConversationFragment.this.getActivity().finish();
                            return;
                        }
                        CallNotificationHelper.setConversationPair(ContactCursorUtils.getContactId(cursor),
                                ContactCursorUtils.getId(cursor));
                        loadContactAddressIds(cursor);
                        // initLoader rather than restartLoader, so a conversation loader that
                        // already holds messages keeps its data.
                        loadMessages(false, getItemsLimit());
                        if (getThreadId() == -1L) {
                            initContactLoader(false);
                        }
                        if (isSendingInvite()) {
                            sendToAddress("conversation");
                        }
                        loadConversationAsync();
                        break;
                    case CONVERSATION_LOADER_ID:
                        // Clears the paging guard, then reports load time when an inbox start time
                        // was recorded and more than 2 s have passed. Example: 3500 ms elapsed
                        // reports 3.5 s with the row count; 1500 ms reports nothing. The start
                        // time is cleared either way, so one delivery per start is measured.
                        loadingMore = false;
                        long eventTime = AccountManagerHolder.getInstance4()
                                .getInboxConversationPerfEventStartTime();
                        float timeSeconds = (System.currentTimeMillis() - eventTime) / 1000f;
                        if (eventTime > 0 && timeSeconds > 2.0f) {
                            PerfEventReporter.report("Inbox to Conversation",
                                    timeSeconds, cursor.getCount());
                        }
                        AccountManagerHolder.getInstance4().clearInboxConversationPerfEventStartTime();
                        if (getArguments().getBoolean("play_voicemail", false)) {
                            playVoicemailPosition = findLastDialedPosition(cursor);
                        }
                        if (composeFragment != null) {
                            composeFragment.setLastMessageId(getLastCursorId(cursor));
                        }
                        // swapCursor gives the loader's cursor to the adapter without closing the
                        // old one, which its loader owns; selecting getCount() moves the list to
                        // the newest rows.
                        conversationAdapter.swapCursor(cursor);
                        if (!conversationAdapter.isEmpty()) {
                            listView.setSelection(conversationAdapter.getCount());
                        }
                        break;
                    case GROUP_DETAILS_LOADER_ID:
                        // The notification conversation id is set only when a Conversation host
                        // listens; the archived flag of the first row drives the compose
                        // fragment's group state.
                        if (cursorListener != null) {
                            cursorListener.onGroupCursorUpdated(cursor);
                            CallNotificationHelper.setConversationId(getAddressId2());
                        }
                        if (DbUtils2.hasRowsAndMove(cursor)) {
                            if (composeFragment != null) {
                                composeFragment.setGroupActive(CursorFields.isArchived(cursor));
                            }
                        }
                        break;
                    case CONTACT_DETAILS_ID:
                        // Column 0 becomes the thread_id argument; columns 4 and 3 restore a
                        // non-empty image path and message text into compose before the thread id
                        // is passed.
                        if (DbUtils2.hasRowsAndMove(cursor)) {
                            getArguments().putLong("thread_id", cursor.getLong(0));
                            if (composeFragment != null) {
                                String currentImage = cursor.getString(4);
                                if (!TextUtils.isEmpty(currentImage)) {
                                    composeFragment.setImagePath(currentImage);
                                }
                                String currentMessage = cursor.getString(3);
                                if (!TextUtils.isEmpty(currentMessage)) {
                                    composeFragment.setMessageText(currentMessage);
                                }
                                composeFragment.setThreadId(getThreadId());
                            }
                        }
                        break;
                    default:
                        Assertions.check(BuildFlags.ASSERTS_ENABLED && false,
                                "onLoadFinished() no loader was initiated with id: " + loader.getId());
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
            super.onLoaderReset(loader);
            // Drops each reference to data the loader is releasing; the contact details loader
            // leaves no reference here, so its reset needs no action.
            if (loader.getId() == MESSAGE_CONTACT_LOADER_ID) {
                messageCursor = null;
                if (cursorListener != null) {
                    cursorListener.onCursorReset(null);
                }
            } else if (loader.getId() == CONVERSATION_LOADER_ID) {
                conversationAdapter.swapCursor(null);
            } else if (loader.getId() == GROUP_DETAILS_LOADER_ID) {
                if (cursorListener != null) {
                    cursorListener.onGroupCursorUpdated(null);
                }
            } else if (loader.getId() != CONTACT_DETAILS_ID) {
                Assertions.check(BuildFlags.ASSERTS_ENABLED && false,
                        "onLoaderReset() no loader was initiated with id: " + loader.getId());
            }
        }
    }

    /**
     * Rows come from the loaders or the in-memory ResultHolder; bindCallItem, bindMessageItem and
     * bindSystemMessageItem cast the cursor to ResultHolder, so any cursor set here must be one.
     */
    class ConversationAdapter extends CursorAdapter {
        /**
         * Matches the eleven row constants, 0 to 10, returned by getViewType.
         */
        private int viewTypeCount = 11;
        private boolean scrolling;

        public ConversationAdapter(Context context) {
            // The false flag turns off automatic requery; new data arrives only through swapCursor
            // or changeCursor.
            super(context, null, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            AbstractConversationItemAnimatedTimestamp animatedView = (AbstractConversationItemAnimatedTimestamp) view;
            // Timestamp visibility is set before binding, from the scrolling flag managed by
            // onScrollStateChanged.
            animatedView.setTimestampVisibilityByScrollingState(scrolling);
            switch (getViewType(cursor)) {
                case CONVERSATION_ITEM_TYPE_OUTGOING:
                case CONVERSATION_ITEM_TYPE_INCOMING:
                case CONVERSATION_ITEM_TYPE_GROUP_OUTGOING:
                case CONVERSATION_ITEM_TYPE_GROUP_INCOMING:
                    bindMessageItem((AbstractConversationMessageItemView) animatedView, cursor);
                    break;
                case CALL_ITEM_TYPE_RECEIVED:
                case CALL_ITEM_TYPE_MISSED:
                case CALL_ITEM_TYPE_DIALED:
                    bindCallItem((AbstractConversationCallItemView) animatedView, cursor);
                    break;
                case VOICEMAIL_ITEM:
                    bindVoicemailItem((ConversationVoicemailItem) animatedView, cursor);
                    break;
                case PICTURE_ITEM_TYPE_INCOMING:
                case PICTURE_ITEM_TYPE_OUTGOING:
                    bindPictureItem((AbstractConversationPictureItemView) animatedView, cursor);
                    break;
                case SYSTEM_MESSAGE_ITEM:
                    bindSystemMessageItem((ConversationGroupSystemMessageView) animatedView, cursor);
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            switch (getViewType(cursor)) {
                case CONVERSATION_ITEM_TYPE_OUTGOING:
                case CONVERSATION_ITEM_TYPE_GROUP_OUTGOING:
                    // Byte 5 in column 15 selects a variant of the message row; the int is cast to
                    // byte first, so for example 261 also counts as 5. Unknown types produce no
                    // view.
                    return new ConversationMessageOutgoingItemView(context,
                            5 == ((byte) cursor.getInt(15)));
                case CONVERSATION_ITEM_TYPE_INCOMING:
                case CONVERSATION_ITEM_TYPE_GROUP_INCOMING:
                    return new ConversationMessageIncomingItemView(context,
                            5 == ((byte) cursor.getInt(15)));
                case CALL_ITEM_TYPE_RECEIVED:
                    return new ConversationCallReceivedItemView(context);
                case CALL_ITEM_TYPE_MISSED:
                    return new ConversationCallMissedItemView(context);
                case CALL_ITEM_TYPE_DIALED:
                    return new ConversationCallDialedItemView(context);
                case VOICEMAIL_ITEM:
                    return new ConversationVoicemailItem(context, VoicemailController.getInstance());
                case PICTURE_ITEM_TYPE_INCOMING:
                    return new ConversationPictureIncomingItemView(context);
                case PICTURE_ITEM_TYPE_OUTGOING:
                    return new ConversationPictureOutgoingItemView(context);
                case SYSTEM_MESSAGE_ITEM:
                    return new ConversationGroupSystemMessageView(context);
                default:
                    return null;
            }
        }

        @Override
        public int getViewTypeCount() {
            return viewTypeCount;
        }

        @Override
        public int getItemViewType(int position) {
            // getItem moves the cursor to position, so getViewType reads that row.
            return getViewType((Cursor) getItem(position));
        }

        /**
         * Column 2 selects the kind and column 3 the direction, 1 incoming and 2 outgoing; call
         * kinds 3 and 7 also read column 8, where 1 means received. Example: columns 2, 3, 8 = 3,
         * 1, 0 give CALL_ITEM_TYPE_MISSED; kind 1 with column 15 byte 6 gives SYSTEM_MESSAGE_ITEM.
         * Unrecognised values give -1.
         */
        private int getViewType(Cursor cursor) {
            int type;
            switch (cursor.getInt(2)) {
                case 1: // text message
                    if (6 == ((byte) cursor.getInt(15))) {
                        return SYSTEM_MESSAGE_ITEM;
                    }
                    // falls through
                case 5:
                    switch (cursor.getInt(3)) {
                        // incoming
                        case 1:
                            type = CONVERSATION_ITEM_TYPE_INCOMING;
                            break;
                        // outgoing
                        case 2:
                            type = CONVERSATION_ITEM_TYPE_OUTGOING;
                            break;
                        default:
                            type = -1;
                            break;
                    }
                    break;
                case 2: // picture message
                    switch (cursor.getInt(3)) {
                        case 1:
                            type = PICTURE_ITEM_TYPE_INCOMING;
                            break;
                        case 2:
                            type = PICTURE_ITEM_TYPE_OUTGOING;
                            break;
                        default:
                            type = -1;
                            break;
                    }
                    break;
                case 3:
                case 7:
                    switch (cursor.getInt(3)) {
                        case 1:
                            if (cursor.getInt(8) == 1) {
                                type = CALL_ITEM_TYPE_RECEIVED;
                            } else {
                                type = CALL_ITEM_TYPE_MISSED;
                            }
                            break;
                        case 2:
                            type = CALL_ITEM_TYPE_DIALED;
                            break;
                        default:
                            type = -1;
                            break;
                    }
                    break;
                case 4:
                    type = VOICEMAIL_ITEM;
                    break;
                case 6:
                    switch (cursor.getInt(3)) {
                        case 1:
                            type = CONVERSATION_ITEM_TYPE_GROUP_INCOMING;
                            break;
                        case 2:
                            type = CONVERSATION_ITEM_TYPE_GROUP_OUTGOING;
                            break;
                        default:
                            type = -1;
                            break;
                    }
                    break;
                default:
                    type = -1;
                    break;
            }
            return type;
        }

        /**
         * Timestamp text is shown for incoming rows and for column 11 values 2 or 3, otherwise an
         * empty string; outgoing pictures also show the not-sent marker at 4 and the read marker
         * at 3. The position tag lets clicks and context menus find the row.
         */
        private void bindPictureItem(AbstractConversationPictureItemView pictureItem, Cursor cursor) {
            boolean hasCaption = cursor.getInt(3) == 1
                    || cursor.getInt(11) == 2
                    || cursor.getInt(11) == 3;
            pictureItem.setMediaObject(MessageCursorUtils.getSenderNumber(cursor),
                    (hasCaption ? MessageCursorUtils.getFormattedTimestamp(cursor) : ""), clickListener);
            pictureItem.setScrollHandler(scrollHandler);
            pictureItem.setPictureViewsTag(cursor.getPosition());
            if (pictureItem instanceof ConversationPictureOutgoingItemView) {
                ConversationPictureOutgoingItemView outgoingPictureItem = (ConversationPictureOutgoingItemView) pictureItem;
                outgoingPictureItem.setMessageStatusItemsVisibility(cursor.getInt(11) == 4,
                        cursor.getInt(11) == 3);
            }
        }

        private void bindCallItem(AbstractConversationCallItemView callItem, Cursor cursor) {
            // Resolves the caller's address from the address cursor using column 1; the item count
            // needs the cursor to be a ResultHolder.
            callItem.setCallDetails(ContactCursorUtils.getAddressById(messageCursor, cursor.getLong(1)),
                    MessageCursorUtils.getFormattedTimestamp(cursor), cursor.getInt(7), MessageCursorUtils.getItemCount((ResultHolder) cursor));
            callItem.setCallLayoutTag(cursor.getPosition());
        }

        private void bindVoicemailItem(ConversationVoicemailItem voicemailItem, Cursor cursor) {
            voicemailItem.setVoicemailDetails(cursor.getPosition(), MessageCursorUtils.getSenderNumber(cursor),
                    MessageCursorUtils.getTimestamp(cursor),
                    MessageCursorUtils.getFormattedTimestamp(cursor));
            // The auto-play target plays once: the position and the "play_voicemail" argument are
            // cleared, so rebinding or a later load does not play it again.
            if (cursor.getPosition() == playVoicemailPosition) {
                VoicemailController.getInstance().playItem(voicemailItem);
                playVoicemailPosition = -1;
                getArguments().remove("play_voicemail");
            }
        }

        private void bindMessageItem(AbstractConversationMessageItemView messageItem, Cursor cursor) {
            boolean hasCaption = cursor.getInt(3) == 1
                    || cursor.getInt(11) == 2
                    || cursor.getInt(11) == 3;
            // Column 4 is read as a CharSequence object from the ResultHolder, so any spans it
            // carries reach the view.
            messageItem.bindMessage((CharSequence) ((ResultHolder) cursor).getValue(4),
                    (hasCaption ? MessageCursorUtils.getFormattedTimestamp(cursor) : ""));
            if (messageItem instanceof ConversationMessageOutgoingItemView) {
                ConversationMessageOutgoingItemView outgoingMessageItem = (ConversationMessageOutgoingItemView) messageItem;
                outgoingMessageItem.setClickListener(clickListener);
                // The read marker appears only for plain-text rows (column 2 is 1) with column 11
                // equal to 3; column 11 equal to 4 shows the not-sent marker and tags it with the
                // position for ConversationClickListener.
                if (cursor.getInt(11) == 3
                        && cursor.getInt(2) == 1) {
                    outgoingMessageItem.setReadViewVisibility(View.VISIBLE);
                } else if (cursor.getInt(11) == 4) {
                    outgoingMessageItem.setNotSentViewVisibility(View.VISIBLE);
                    outgoingMessageItem.setNotSentViewTag(cursor.getPosition());
                }
            }
            messageItem.setTextViewTag(cursor.getPosition());
        }

        private void bindSystemMessageItem(
                ConversationGroupSystemMessageView systemMessageItem, Cursor cursor) {
            // System rows show only their text; the tag still carries the position.
            CharSequence messageText = (CharSequence) ((ResultHolder) cursor).getValue(4);
            systemMessageItem.setMessageText(messageText);
            systemMessageItem.setTextViewTag(cursor.getPosition());
        }

        public boolean isScrolling() {
            return scrolling;
        }

        public void setScrolling(boolean scrolling) {
            this.scrolling = scrolling;
        }
    }

    /**
     * canScroll is true only when the last adapter row is visible; onScroll posts ScrollToLastTask
     * to the list's message queue rather than running it immediately.
     */
    class ListScrollHandler implements AbstractConversationPictureItemView.ScrollHandler {
        final ConversationFragment fragment = ConversationFragment.this;

        @Override
        public boolean canScroll() {
            return (listView.getLastVisiblePosition() == (listView.getAdapter().getCount() - 1));
        }

        @Override
        public void onScroll() {
            listView.post(new ScrollToLastTask(this));
        }
    }

    class ConversationClickListener implements View.OnClickListener {
        final ConversationFragment fragment = ConversationFragment.this;

        @Override
        public void onClick(View v) {
            // Cases that act on a row read selectedPosition from the view tag before using the
            // shared adapter cursor.
            switch (v.getId()) {
                case R.id.iv_media_not_sent:
                case R.id.iv_message_not_sent:
                    selectedPosition = (Integer) v.getTag();
                    Cursor cursor = (Cursor) conversationAdapter.getItem(selectedPosition);
                    // For a not-sent picture, the retry goes ahead only if the media file, the
                    // cache or the local copy still has it; otherwise a not-found dialog ends the
                    // click.
                    if (!TextUtils.isEmpty(MessageCursorUtils.getSenderNumber(cursor))) {
                        String mediaUrl = MessageCursorUtils.getSenderNumber(cursor);
                        if (!AddressNormalizer.getMediaFile(getActivity(), mediaUrl,
                                MessageCursorUtils.getExtraData(cursor)).exists()
                                && !AppCaches.getInstance().getFileNames().isCached(mediaUrl)
                                && !new File(AddressNormalizer.getLocalFilePath(mediaUrl))
                                .exists()) {
                            DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.createDialog(
                                    getString(R.string.picture_not_found), null), null);
                            break;
                        }
                    } else if (MessageCursorUtils.getStatus(cursor) == 1) {
                        // A row with status 1 checks the following row's media URL the same way,
                        // without the local-path test.
                        String mediaUrl = null;
                        if (cursor.moveToNext()) {
                            mediaUrl = MessageCursorUtils.getSenderNumber(cursor);
                        }
                        if (!TextUtils.isEmpty(mediaUrl)
                                && !AddressNormalizer
                                .getMediaFile(getActivity(), mediaUrl,
                                        MessageCursorUtils.getExtraData(cursor)).exists() &&
                                !AppCaches.getInstance().
                                        getFileNames().isCached(mediaUrl)) {
                            DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.createDialog(
                                    getString(R.string.picture_not_found), null), null);
                            break;
                        }
                    }
                    // handleItemClick re-fetches the row with getItem, which undoes the moveToNext
                    // above.
                    handleItemClick(selectedPosition);
                    break;
                case R.id.iv_message_read:
                case R.id.iv_media_message_read:
                    FlurryManager2.getInstance()
                            .logUntimedEvent("Select Read Notification Icon");
                    DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.createDialog(
                            getString(R.string.message_read_alert_message), null, -1,
                            getString(R.string.button_ok)), "message_read_dialog");
                    break;

                case R.id.conversation_message_text:
                    selectedPosition = (Integer) v.getTag();
                    cursor = (Cursor) conversationAdapter.getItem(selectedPosition);
                    // Only status 6 rows react to a text tap, through ConversationOpenTask.
                    if (MessageCursorUtils.getStatus(cursor) == 6) {
                        PhoneUtils.executeTask(new ConversationOpenTask(this));
                    }
                    break;
                case R.id.rl_picture_layout:
                    selectedPosition = (Integer) v.getTag();
                    cursor = (Cursor) conversationAdapter.getItem(selectedPosition);
                    Intent picOpen = new Intent(getActivity(), MediaViewer.class);
                    picOpen.putExtra("media_url", MessageCursorUtils.getSenderNumber(cursor));
                    picOpen.putExtra("server_external_id", MessageCursorUtils.getExtraData(cursor));
                    startActivity(picOpen);
                    // Marks the MediaViewer launch so the next onStop keeps the notification ids.
                    mediaViewerOpened = true;
                    break;
            }
        }
    };

    /**
     * Without any network and without carrier sending, only a no-network dialog appears. Otherwise
     * the getDirection value selects the dialog; those tagged "resend_dialog" lead back to
     * onDialogButtonClick, while 400 shows the row's text under no tag and so offers no resend.
     * Example: 402 with an empty value shows the invalid-number message.
     */
    private void handleItemClick(int position) {
        Cursor cursor = (Cursor) conversationAdapter.getItem(position);
        if (!AppUtils.isAnyNetworkConnected()
                && !AccountManagerHolder.getInstance4().isSendMessageViaCarrier()) {
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.createDialog(
                    getString(R.string.error_no_network), null), null);
        } else {
            switch (MessageCursorUtils.getDirection(cursor)) {
                case 1:
                case 2:
                case 209:
                case 403:
                    showGenericError();
                    break;
                case 400:
                    DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.createDialog(
                            MessageCursorUtils.getMediaPath(cursor), null), null);
                    break;
                case 402:
                    String number = MessageCursorUtils.getMediaPath(cursor);
                    if (!TextUtils.isEmpty(number)) {
                        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.createDialog(
                                number, null), "resend_dialog");
                    } else {
                        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.createDialog(
                                getString(R.string.error_message_invalid_number, getString(R.string.brand_name)), null),
                                "resend_dialog");
                    }
                    break;
                case 420:
                    DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.createDialog(
                            getString(R.string.removed_from_group), null), "resend_dialog");
                    break;
                case 406:
                    DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.createDialog(
                            getString(R.string.error_message_invalid_email), null),
                            "resend_dialog");
                    break;
                default:
                    showGenericError();
                    break;
            }
        }
    }

    /**
     * The support phone fills both placeholders of the HTML error text; the retry button and the
     * "resend_dialog" tag route a retry through onDialogButtonClick.
     */
    private void showGenericError() {
        String supportPhone = AddressNormalizer.getSupportPhone();
        DialogHelper.showDialog(getActivity().getSupportFragmentManager(), DialogHelper.createDialog(
                Html.fromHtml(getString(R.string.error_message_generic, supportPhone, supportPhone)),
                null, -1,
                getString(R.string.button_retry)), "resend_dialog");
    }

    /**
     * Runs ContactIdsSyncTask with this fragment; called after the address cursor loads and for
     * 3009 messages, directly or through setVisible.
     */
    private void loadConversationAsync() {
        new ContactIdsSyncTask(this).execute();
    }

    private void sendToAddress(String source) {
        // The return value is ignored; the call only positions messageCursor so that an address of
        // type 1 can be read from it.
        DbUtils2.hasRowsAndMove(messageCursor);
        String destination = ContactCursorUtils.getAddressByType(messageCursor, 1);
        if (!TextUtils.isEmpty(destination)) {
            // The two SKU cases differ only in the last argument of the invite request.
            switch (SkuManager.getInstance().getSku()) {
                case NON_SYM:
                    new InviteMessageRequest(
                            Collections.singletonList(destination), InviteMessageRequest.InviteType.PHONE,
                            source, null).start();
                    break;
                case SYM:
                    new InviteMessageRequest(
                            Collections.singletonList(destination), InviteMessageRequest.InviteType.PHONE,
                            source, "announcement").start();
                    break;
                default:
                    Assertions.check(BuildFlags.ASSERTS_ENABLED && false, "ROW SKU case!");
                    break;
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_number_for_action, Toast.LENGTH_LONG).show();
        }
    }

    private void showLoadingDialog(boolean visible) {
        // Hiding both dismisses and removes the tagged dialog from the fragment manager.
        if (visible) {
            DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                    DialogHelper.createLoadingDialog(getActivity()), "loading_dialog");
        } else {
            DialogHelper.dismissDialog(getActivity().getSupportFragmentManager(), "loading_dialog");
            DialogHelper.removeDialog(getActivity().getSupportFragmentManager(), "loading_dialog");
        }
    }

    /**
     * Runs deleteMessages on a background thread and onDeleteFinished on the main thread; only the
     * first id passed to execute is used.
     */
    class DeleteMessagesTask extends AsyncTask<Long, Void, Void> {
        private String mediaUrl;

        private String serverExternalId;

        public DeleteMessagesTask(String mediaUrl, String serverExternalId) {
            this.mediaUrl = mediaUrl;
            this.serverExternalId = serverExternalId;
        }

        @Override
        protected Void doInBackground(Long... params) {
            return deleteMessages(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onDeleteFinished(result);
        }

        protected Void deleteMessages(Long... ids) {
            ContactDatabase.updateConversationItemContent(ids[0], mediaUrl, serverExternalId);
            // 3022 is sent from the background thread after the database update.
            RequestService2.getInstance().sendWhat(3022);
            return null;
        }

        protected void onDeleteFinished(Void result) {
            super.onPostExecute(result);
            // Reloads the full history only if the activity still exists and is not finishing,
            // since the task can complete after the user has left.
            if (getActivity() != null && !getActivity().isFinishing()) {
                loadMessages(true, Integer.MAX_VALUE);
            }
        }
    }

    /**
     * Registering just around showContextMenu means only this call opens the list menu built by
     * the R.id.messages case of onCreateContextMenu.
     */
    public void showListContextMenu() {
        registerForContextMenu(listView);
        listView.showContextMenu();
        unregisterForContextMenu(listView);
    }

    /**
     * A group conversation without address_id, so nothing stored can be loaded yet; the 1004 case
     * in onEvent can store the id and end this state.
     */
    public boolean isNewGroup() {
        return getConversationMode() == MODE_GROUP && getAddressId2() == -1L;
    }

    public int getConversationMode() {
        return getArguments().getInt("conversation_mode");
    }

    /**
     * Defaults to -1, the value isNewGroup and the loader assertions treat as absent.
     */
    public long getAddressId2() {
        return getArguments().getLong("address_id", -1L);
    }

    /**
     * -1 means no thread is known yet; the contact details loader fills it in.
     */
    public long getThreadId() {
        return getArguments().getLong("thread_id", -1L);
    }

    public String getAddress() {
        return getArguments().getString("address");
    }

    public String getDisplayNameOrAddress() {
        return getArguments().getString("display_name_or_address");
    }

    public int getAddressType() {
        return getArguments().getInt("address_type");
    }

    public String getContactOrGroupPictureUrl() {
        return getArguments().getString("contact_or_group_picture_url");
    }

    public boolean isSendingInvite() {
        return getArguments().getBoolean("sending_invite", false);
    }

    /**
     * The key spelling must match the one onScroll checks; when absent the limit is 100, the total
     * onScroll watches for.
     */
    public int getItemsLimit() {
        return getArguments().getInt("converstion_items_limit", 100);
    }

    /**
     * Returns a fresh list, so callers can modify it without touching contactAddressIds; before
     * ids load it holds address_id alone.
     */
    public List<Long> getAddressIds() {
        ArrayList<Long> addressIds = new ArrayList<Long>();
        if (contactAddressIds != null) {
            addressIds.addAll(contactAddressIds);
        } else {
            addressIds.add(getAddressId2());
        }
        return addressIds;
    }

    // Builds an obfuscated string from DECODE_KEY.
    private static String decodeText(int length, int offset, int start) {
        int index = 0;
        byte[] key = DECODE_KEY;
        // The output holds length * 2 + 4 bytes, and reading of DECODE_KEY starts at index start *
        // 2 + 4; every call in this class passes zeros.
        int size = length * 2 + 4;
        int position = start * 2 + 4;
        // The first byte is derived from offset; each later byte comes from the previous one and
        // the next key byte.
        int value = 116 - offset * 3;
        byte[] out = new byte[size];
        if (key == null) {
            value = value + -position++ + 2;
        }
        // Each pass writes the current value, stops when the buffer is full, and otherwise
        // subtracts the next key byte and adds 2.
        while (true) {
            out[index] = (byte) value;
            if (++index == size) {
                // This String constructor takes a high byte for every char; passing 0 turns each
                // byte into the char with its unsigned value.
                return new String(out, 0);
            }
            byte delta = key[position];
            position++;
            value = value + -delta + 2;
        }
    }
}
