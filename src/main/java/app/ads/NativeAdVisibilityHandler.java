/*
 * Turns list visibility callbacks for native ads into handler messages. A visible item posts a
 * show immediately and an impression one second later. Hiding an item, or another item becoming
 * visible, cancels every pending impression. An impression is therefore recorded only after an ad
 * stays visible for the full delay with no other visibility change. Each message carries a
 * view-and-marker pair, and handleMessage passes the marker's id to the matching NativeAdHelper
 * call.
 */
package app.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;

public class NativeAdVisibilityHandler implements Handler.Callback, ListImpressionHelper.ImpressionListener<NativeAdMarker> {

    /**
     * Delay in milliseconds before a pending impression is handled.
     */
    private static final int VISIBLE_TIME = 1000;

    private static final int IMPRESS = 1;

    private static final int SHOW = 2;

    private static final int HIDE = 3;

    private Context context;

    private Handler handler;

    public NativeAdVisibilityHandler(Context context){
        this.context = context;
        // Handler(Callback) binds to the looper of the constructing thread, so this object must be
        // built on a thread with a looper. Every message is handled on that thread.
        this.handler = new Handler(this);
    }

    @Override
    public void onItemVisible(View view, NativeAdMarker nativeAdMarker){

        // Pair the view with its marker
        Pair<View, NativeAdMarker> message = new Pair<View, NativeAdMarker>(view, nativeAdMarker);

        // Build the show and impression messages
        Message showMessage = Message.obtain();
        showMessage.what = SHOW;
        showMessage.obj = message;

        Message impressMessage = Message.obtain();
        impressMessage.what = IMPRESS;
        impressMessage.obj = message;

        // Drop any pending impression, then post the show and a delayed impression
        handler.removeMessages(IMPRESS);
        handler.sendMessage(showMessage);
        // The removeMessages call just before this drops pending impressions for any marker, not
        // only this one. For example, a second ad appearing 500 ms after the first cancels the
        // first ad's impression.
        handler.sendMessageDelayed(impressMessage, VISIBLE_TIME);

    }

    @Override
    public void onItemHidden(NativeAdMarker nativeAdMarker){

        // Create a hide message
        Message hideMessage = Message.obtain();
        hideMessage.what = HIDE;
        // A hide needs no view, so the pair's first element is null; the HIDE case reads only the
        // marker.
        hideMessage.obj = new Pair<View, NativeAdMarker>(null,  nativeAdMarker);

        // Remove any previous impressions
        handler.removeMessages(IMPRESS);
        // Cancelling pending impressions first means an ad hidden before 1000 ms never reaches
        // NativeAdHelper.showNativeAd.
        handler.sendMessage(hideMessage);

    }

    @Override
    public boolean handleMessage(Message message){

        boolean handled = false;

        // Unpack the message contents
        Pair<View, NativeAdMarker> messageContents = (Pair<View, NativeAdMarker>) message.obj;
        // Returns true for the three known codes and false for anything else. On false, Handler
        // falls back to its own handleMessage.
        switch(message.what){
            case IMPRESS:
                AppLogger.getInstance().logVerbose(AppLogger.LogArea.INA, "Register native ad impression");
                NativeAdHelper.showNativeAd(context, Long.valueOf(messageContents.second.getId()));
                handled = true;
                break;
            case SHOW:
                AppLogger.getInstance().logVerbose(AppLogger.LogArea.INA, "Register native ad show");
                NativeAdHelper.showFlurryAd(context, messageContents.first, Long.valueOf(messageContents.second.getId()));
                handled = true;
                break;
            case HIDE:
                AppLogger.getInstance().logVerbose(AppLogger.LogArea.INA, "Register native ad hide");
                NativeAdHelper.deleteNativeAd(context, Long.valueOf(messageContents.second.getId()));
                handled = true;
                break;
            default:
                DEBUG:{
                    Assertions.check(BuildFlags.DEBUG && false, "No other messages are allowed");
                }
        }

        return handled;

    }

}
