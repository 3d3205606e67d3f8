/*
 * Keeps the compose state (text, picture path, thread id) in fields that setters may fill before
 * the view exists, and applies it to the views in onCreateView and onViewCreated. A send reads the
 * recipient from the fragment arguments by sender type, hands the content to a MessageSender, and
 * then follows the sender's callbacks: onSendStarted clears the input, onProgress toggles the
 * spinner, and onMessageReady and onStateChanged forward results to the conversation. The options
 * panel answers through onAction, and the picture fragment answers through handleMessage. The
 * arguments bundle is shared state, because onMessageReady rewrites it for later sends.
 */
package app.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galvidex.sideline.R;
import com.galvidex.sideline.messages.PingerCommunicationsService;

/**
 * The compose area under a conversation: the text field, the send button, the emoji keyboard and
 * the button that toggles the attach options panel. Sending goes through the MessageSender of the
 * "sender_type" argument. The new message reaches the conversation as event 1004, and an invite's
 * new state as event 1003. The text and picture left unsent are kept as the thread's draft.
 */
public class MessageComposeFragment extends LoggingFragment implements View.OnClickListener, ActionCallback,
        MessageSender.SenderCallback, EmojiKeyboardFragment.EmojiKeyboardListener,
        MessageBus.MessageListener.MessageHandler {

    /**
     * The attach options panel: it is shown and hidden with TOOGLE_OPTIONS and answers through the
     * ActionCallback.
     */
    public interface MediaActionListener {
        void onMessage(MessageAction message, ActionCallback actionCallback, Object extra);
    }

    /** The attached picture fragment. */
    private MessageBus.MessageListener optionsListener;
    private MediaActionListener mediaListener;
    /** The conversation, which shows what is sent. */
    private EventSink overlayListener;

    /** The last sender used; it is a singleton that outlives this fragment. */
    private MessageSender sender;

    private EditText messageView;
    private View sendButton;
    private View attachButton;
    private View progressView;
    /**
     * Set to true when the keyboard is added, but cleared only by onKeyboardDestroyed, not when
     * its removal is committed.
     */
    private boolean emojiShown;

    private String messageText;
    private String imagePath;
    /**
     * -1 means no thread yet, and onCreate then takes the "thread_id" argument.
     */
    private long threadId = -1L;
    /** The timestamp of the conversation's last item; a new message is sent after it. */
    private long lastMessageId;
    /**
     * Starts true so that a fragment never told otherwise stays writable.
     */
    private boolean groupActive = true;

    public void setOptionsListener(MessageBus.MessageListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    public void setMediaListener(MediaActionListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setOverlayListener(EventSink overlayListener) {
        this.overlayListener = overlayListener;
    }

    /**
     * The fragment itself answers the panel's actions in onAction.
     */
    public ActionCallback getActionCallback() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The null and -1 checks let values set through the setters before onCreate win over the
        // arguments.
        if (messageText == null) {
            messageText = args.getString("message");
        }
        if (imagePath == null) {
            imagePath = args.getString("image_path");
        }
        if (threadId == -1L) {
            threadId = args.getLong("thread_id", -1L);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_compose_layout, container, false);
        messageView = (EditText) view.findViewById(R.id.et_compose_message);
        sendButton = view.findViewById(R.id.btn_compose_send);
        attachButton = view.findViewById(R.id.btn_compose_attach);
        progressView = view.findViewById(R.id.pb_compose_sending);
        sendButton.setOnClickListener(this);
        attachButton.setOnClickListener(this);
        // The setters only store values while there is no view, so the stored text and group state
        // are applied here.
        if (messageText != null) {
            setMessageText(messageText);
        }
        setGroupActive(groupActive);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!TextUtils.isEmpty(imagePath)) {
            // Posted: the picture fragment gets its view in the same transaction, after this one.
            view.post(new Runnable() {
                @Override
                public void run() {
                    setImagePath(imagePath);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A draft is kept only for a known thread (id above 0) and never for invites; empty text
        // is saved as null, next to whatever picture path remains.
        if (threadId > 0 && getSenderType() != MessageSenderFactory.SenderType.INVITE) {
            String text = messageView.getText().toString();
            PingerCommunicationsService.startUpdateDraft(getActivity(), threadId, imagePath,
                    TextUtils.isEmpty(text) ? null : text);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sender outlives the fragment, so it is detached only if it still reports to this
        // fragment and not to a newer one.
        if (sender != null && sender.listener == this) {
            sender.setListener(null);
        }
    }

    public void setMessageText(String text) {
        messageText = text;
        if (messageView != null) {
            messageView.setText(text);
            // Moves the cursor to the end of the restored text.
            messageView.setSelection(messageView.getText().length());
        }
    }

    public void setImagePath(String path) {
        imagePath = path;
        // Only a non-empty path is forwarded to the picture fragment, but the field is updated in
        // every case.
        if (optionsListener != null && !TextUtils.isEmpty(path)) {
            optionsListener.onMessage(MessageType.ATTACH_PICTURE, this, path);
        }
    }

    public void setThreadId(long threadId) {
        this.threadId = threadId;
    }

    public void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    /**
     * A group the user is no longer active in can't be written to.
     */
    public void setGroupActive(boolean active) {
        groupActive = active;
        // A null messageView means there is no view yet; the three views are inflated together, so
        // one check covers them all.
        if (messageView != null) {
            messageView.setEnabled(active);
            sendButton.setEnabled(active);
            attachButton.setEnabled(active);
        }
    }

    private MessageSenderFactory.SenderType getSenderType() {
        // Read from the arguments on every call, with no cached value.
        return (MessageSenderFactory.SenderType) getArguments().getSerializable("sender_type");
    }

    private boolean isGroup() {
        return getSenderType() == MessageSenderFactory.SenderType.GROUP;
    }

    @Override
    public void onClick(View v) {
        if (v == sendButton) {
            sendMessage();
        } else if (v == attachButton) {
            // Closes the emoji keyboard first, so the panel and the keyboard never show together.
            showEmojiKeyboard(false);
            mediaListener.onMessage(MessageAction.TOOGLE_OPTIONS, this, isGroup());
        }
    }

    private void sendMessage() {
        // Text is trimmed, and a picture alone is enough to send; whitespace with no picture sends
        // nothing.
        String text = messageView.getText().toString().trim();
        if (TextUtils.isEmpty(text) && TextUtils.isEmpty(imagePath)) {
            return;
        }
        Bundle args = getArguments();
        MessageSenderFactory.SenderType senderType = getSenderType();
        sender = MessageSenderFactory.create(senderType, getActivity());
        sender.setListener(this);
        switch (senderType) {
            case NORMAL:
                sender.setRecipient(args.getLong("contact_id"));
                break;
            case INVITE:
                sender.setRecipient(args.getParcelableArrayList("invite_recepient_list"));
                break;
            case GROUP:
                // A group without its number yet is created from its members on the first send.
                String groupNumber = args.getString("group_phone_number");
                // Both a number and a positive id are needed to address an existing group. With
                // either missing, for example id -1, the member list is sent, and onMessageReady
                // fills both in.
                long groupId = args.getLong("contact_id", -1L);
                if (TextUtils.isEmpty(groupNumber) || groupId <= 0) {
                    sender.setRecipient(args.getParcelableArrayList("group_member_list"));
                } else {
                    sender.setRecipient(Pair.create(groupNumber, groupId));
                }
                break;
        }
        // The timestamp is never earlier than the last item: with a clock of 500 and a
        // lastMessageId of 1000, 1000 is used.
        sender.setContent(text, imagePath, threadId, Math.max(System.currentTimeMillis(), lastMessageId));
        sender.send();
    }

    private void showEmojiKeyboard(boolean show) {
        // Repeating the current state does nothing, so toggling twice adds no second keyboard.
        if (show == emojiShown) {
            return;
        }
        if (show) {
            // Hides the soft keyboard so the emoji keyboard replaces it.
            PhoneUtils.hideKeyboard(getActivity(), messageView);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.emoji_keyboard_container, new EmojiKeyboardFragment(), "emoji_keyboard")
                    .commitAllowingStateLoss();
            emojiShown = true;
        } else {
            Fragment keyboard = getChildFragmentManager().findFragmentByTag("emoji_keyboard");
            if (keyboard != null) {
                getChildFragmentManager().beginTransaction().remove(keyboard).commitAllowingStateLoss();
            }
        }
    }

    // Answers of the attach options panel

    @Override
    public void onAction(MessageAction action, Object extra) {
        switch (action) {
            case VISIBILITY:
                if (attachButton != null) {
                    // The attach button looks selected while the panel is visible.
                    attachButton.setSelected((Boolean) extra);
                }
                break;
            case ATTACH_PICTURE:
                // An empty or null path means the panel could not resolve a picture, so an error
                // dialog is shown and the current picture is kept.
                if (TextUtils.isEmpty((String) extra)) {
                    DialogHelper.showDialog(getActivity().getSupportFragmentManager(),
                            DialogHelper.createDialog(getString(R.string.picture_not_found), null), null);
                } else {
                    setImagePath((String) extra);
                }
                break;
            case SHOW_EMOJI:
                // The emoji keyboard takes the options panel's place.
                mediaListener.onMessage(MessageAction.TOOGLE_OPTIONS, this, isGroup());
                showEmojiKeyboard(true);
                break;
            default:
                break;
        }
    }

    // Answer of the attached picture fragment

    @Override
    public void handleMessage(MessageType type, Object data) {
        if (type == MessageType.PICTURE_REMOVED) {
            // Cleared so the next send and the draft saved in onPause leave the removed picture
            // out.
            imagePath = null;
        }
    }

    // Sender callbacks

    @Override
    public void onMessageReady(MessageRecord message) {
        Bundle args = getArguments();
        // Because the arguments are rewritten here, the next sendMessage takes the number-and-id
        // branch.
        if (isGroup() && TextUtils.isEmpty(args.getString("group_phone_number"))) {
            // The group now exists: later sends go to it instead of creating another one.
            args.putString("group_phone_number", message.getAddress());
            args.putLong("contact_id", message.getGroupLocalId());
        }
        if (overlayListener != null) {
            overlayListener.onEvent(1004, message);
        }
    }

    @Override
    public void onProgress(boolean end) {
        if (progressView != null) {
            // end is true when sending finishes, which hides the spinner.
            progressView.setVisibility(end ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onSendStarted() {
        if (messageView != null) {
            messageView.setText("");
        }
        // The picture fragment is told to drop its picture only if one was attached; imagePath is
        // cleared either way so the draft no longer carries it.
        if (!TextUtils.isEmpty(imagePath) && optionsListener != null) {
            optionsListener.onMessage(MessageType.REMOVE_PICTURE, this, null);
        }
        imagePath = null;
    }

    @Override
    public void onStateChanged(int messageState) {
        if (overlayListener != null) {
            overlayListener.onEvent(1003, messageState);
        }
    }

    // Emoji keyboard callbacks

    @Override
    public void onEmojiClicked(Emoji emoji) {
        // A selection of -1 (no cursor) is clamped to 0, and min/max handles a backwards
        // selection: start 5 and end 2 replace positions 2 to 5.
        int start = Math.max(messageView.getSelectionStart(), 0);
        int end = Math.max(messageView.getSelectionEnd(), 0);
        messageView.getText().replace(Math.min(start, end), Math.max(start, end), emoji.getEmoji());
    }

    @Override
    public void onBackspaceClicked(View v) {
        // A delete key press makes the EditText erase just as a hardware key would, including over
        // a selection.
        messageView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public void onKeyboardDestroyed() {
        // The only place emojiShown becomes false, so a keyboard closed in any way can be shown
        // again.
        emojiShown = false;
    }
}
