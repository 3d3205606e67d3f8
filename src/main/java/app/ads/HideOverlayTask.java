package app.ads;

import android.view.View;

import com.jirbo.adcolony.AdColonyNativeAdView;

public class HideOverlayTask implements Runnable {
    final AdColonyNativeAdView.u9ded state;

    public HideOverlayTask(AdColonyNativeAdView.u9ded state) {
        this.state = state;
    }

    @Override
    public void run() {
        // Hides the overlay only when 庸 and đ are both false.
        if (!state.this$0.庸 && !state.this$0.đ) {
            state.櫯 = false;
            state.this$0.纫 = true;
            state.this$0.廅.setVisibility(View.GONE);
        }
    }
}
