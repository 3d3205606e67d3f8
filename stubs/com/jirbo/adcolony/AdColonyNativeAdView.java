// Stand-in for the AdColony SDK's in-feed video ad view, with the member names the code uses: no ad
// is served, so isReady() is always false.
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.ads.NativeAdListener;

public class AdColonyNativeAdView extends View {

    public interface MuteListener {
        void 鷭(AdColonyNativeAdView view, boolean muted);
    }

    public static class State {
        public int 鷭;
    }

    public static class Overlay extends View {
        public boolean 鷭;

        public Overlay(Context context) {
            super(context);
        }
    }

    public static class u9ded {
        public AdColonyNativeAdView this$0;
        public boolean 櫯;
    }

    public Activity 鷭;
    public boolean 岱;
    public boolean 躆;
    public boolean 纫;
    public boolean đ;
    public boolean 庸;
    public MuteListener ę;
    public int Ƞ;
    public State ঽ্ = new State();
    public Overlay 㵼;
    public View 廅;

    public AdColonyNativeAdView(Context context, String zoneId, int width) {
        super(context);
    }

    /**
     * Always false, whereas in the AdColony SDK it turns true once an ad for the view's zone has
     * loaded and can play.
     */
    public boolean isReady() {
        return false;
    }

    public void 鷭(NativeAdListener listener) {
    }

    public void setMuted(boolean muted) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
