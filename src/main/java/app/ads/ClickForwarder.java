package app.ads;

import android.view.View;

/**
 * View click listener that forwards the click to {@link AdViewHolder#onAttach()}.
 */
class ClickForwarder implements View.OnClickListener {
    final AdViewHolder owner;
    
    ClickForwarder(final AdViewHolder owner) {
        this.owner = owner;
    }
    
    @Override
    public void onClick(final View view) {
        // Any click on the view calls the holder's onAttach. The clicked view is not passed on.
        owner.onAttach();
    }
}
