/*
 * Relays a selection from the recent-emoji grid's adapter to the outer OnResultListener only, when
 * one is set; unlike GridSelectionForwarder, it calls no EmojiPickerListener.
 */
package app.ads;

class PickerSelectionForwarder implements OnResultListener {

    final RecentEmojiPicker picker;
    final OnResultListener outerListener;

    PickerSelectionForwarder(RecentEmojiPicker picker, OnResultListener onResultListener) {
        this.picker = picker;
        this.outerListener = onResultListener;
    }

    @Override
    public void onResult(Emoji selectedEmoji) {
        if(outerListener != null)
            outerListener.onResult(selectedEmoji);
    }
}
