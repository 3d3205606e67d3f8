/*
 * Image-load listener for the instant reply screen that, when loading ends, hides the loading
 * view, makes the background transparent and puts the picture mask drawable on the picture view.
 * The success flag is ignored, so all three steps also run after a failed load.
 */
package app.ads;

import android.view.View;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.InstantReply;
import com.galvidex.sideline.volley.PingerNetworkImageView;

public class InstantReplyImageCallback implements PingerNetworkImageView.ImageLoadListener {
    final InstantReply reply;

    public InstantReplyImageCallback(InstantReply reply) {
        this.reply = reply;
    }

    @Override
    public void onLoadStarted() {
        // no-op
    }

    @Override
    public void onLoadFinished(boolean b) {
        InstantReply.getLoadingView(reply).setVisibility(View.GONE);
        InstantReply.getBackgroundView(reply).setBackgroundColor(reply.getResources().getColor(android.R.color.transparent));
        InstantReply.getPictureView(reply).setImageDrawable(reply.getResources().getDrawable(R.drawable.new_message_pop_up_picture_mask));
    }
}
