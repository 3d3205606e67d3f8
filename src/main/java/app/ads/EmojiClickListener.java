/*
 * Forwards a tap on one grid cell to its adapter's listener, passing the Emoji found at the stored
 * position.
 */
package app.ads;

import android.view.View;

class EmojiClickListener implements View.OnClickListener{

    final EmojiAdapter adapter;
    final int          position;
    EmojiClickListener(final EmojiAdapter adapter, final int position){
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The item is fetched at tap time rather than bind time.
        adapter.listener.onResult(adapter.getItem(position));
    }
}
