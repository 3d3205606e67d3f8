/*
 * Bitmap-loader callback for a conversation's avatar. Each loaded bitmap goes to a
 * ConversationAvatarThumbTask, which shrinks it, makes it circular, caches it under avatarKey and
 * sets it as the action bar icon.
 */
package app.ads;

import android.graphics.Bitmap;

import com.galvidex.sideline.activities.Conversation;

public class ConversationAvatarCallback implements BitmapLoader.BitmapCallback<Bitmap>{

    final Conversation conversation;

    /**
     * Cache key that the thumbnail task reads when storing the finished avatar.
     */
    final String avatarKey;

    public ConversationAvatarCallback(Conversation conversation, String avatarKey){

        this.conversation = conversation;
        this.avatarKey = avatarKey;

    }

    @Override
    public void onBitmapLoaded(final Bitmap avatar){

        PhoneUtils.<Void>executeTask(new ConversationAvatarThumbTask(this, avatar));

    }

}
