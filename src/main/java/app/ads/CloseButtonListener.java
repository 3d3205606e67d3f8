package app.ads;

import android.view.View;

import com.galvidex.adlib.ui.AdView;

/**
 * Switches from the rect ad to the banner when its close button is clicked.
 */
class CloseButtonListener implements View.OnClickListener {

    final AdContainerController controller;

    CloseButtonListener(AdContainerController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Each click collapses the owning controller's rect back to the banner.
        controller.switchToBanner(AdView.AdEvent.ON_BUTTON_CLOSE);
    }
}
