/*
 * Relays a selection from an EmojiGridView's adapter to two optional listeners: first the outer
 * OnResultListener, then the grid's EmojiPickerListener, given the context of the grid's root
 * view.
 */
package app.ads;

class GridSelectionForwarder implements OnResultListener {

    final EmojiGridView grid;
    final OnResultListener outerListener;

    GridSelectionForwarder(EmojiGridView grid, OnResultListener onResultListener) {
        this.grid = grid;
        this.outerListener = onResultListener;
    }

    @Override
    public void onResult(Emoji selectedEmoji) {
        if(outerListener != null)
            outerListener.onResult(selectedEmoji);

        //Call EmojiPickerListener
        if(grid.listener != null) {
            grid.listener.onEmojiPicked(grid.view.getContext(), selectedEmoji);
        }
    }
}
