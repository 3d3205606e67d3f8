/*
 * Click handler for the close button of a resized ad overlay: while the controller still has an
 * overlay open, it detaches the ad whose type is stored in the overlay's tag and re-attaches it.
 */
package app.ads;

import android.view.View;

import com.galvidex.adlib.ui.AdView;

/**
 * Detaches the resized ad when its close button is clicked.
 */
class ExpandButtonListener implements View.OnClickListener {

    final AdContainerController controller;

    ExpandButtonListener(AdContainerController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (controller.expandedContainer != null) {
            controller.detachAd((AdView.AdType) controller.expandedContainer.getTag());
        }
    }
}
