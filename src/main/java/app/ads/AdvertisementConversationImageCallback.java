/*
 * Image-load listener for one conversation row that, when loading finishes, shows or hides the
 * row's link view; the success flag is ignored.
 */
package app.ads;

import android.text.TextUtils;

import com.galvidex.sideline.activities.BSMConversation;
import com.galvidex.sideline.volley.PingerNetworkImageView;

public class AdvertisementConversationImageCallback implements PingerNetworkImageView.ImageLoadListener {
    final BSMConversation.Binding binding;
    final BSMConversation.ItemView holder;
    final String url;

    public AdvertisementConversationImageCallback(BSMConversation.Binding binding, BSMConversation.ItemView holder, String url) {
        this.binding = binding;
        this.holder = holder;
        this.url = url;
    }

    @Override
    public void onLoadStarted() {
        // no-op
    }

    @Override
    public void onLoadFinished(boolean b) {
        // 0 and 8 are View.VISIBLE and View.GONE: the link shows only when url is non-empty and
        // the outer screen has a link for it, and a null or empty url hides it without the lookup.
        holder.linkView.setVisibility(!TextUtils.isEmpty(url) && binding.outer.hasLinkFor(url) ? 0 : 8);
    }
}
