/*
 * Background task that turns a loaded avatar into a 30dp circular thumbnail and caches it under
 * the owner's key. Back on the main thread, it sets the thumbnail as the conversation's action bar
 * icon.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

class ConversationAvatarThumbTask extends AsyncTask<Void, Void, Bitmap> {

    final ConversationAvatarCallback owner;

    final Bitmap source;

    ConversationAvatarThumbTask(ConversationAvatarCallback owner, Bitmap source){

        super();
        this.owner = owner;
        this.source = source;

    }

    /**
     * extractThumbnail is called with OPTIONS_RECYCLE_INPUT, so it may recycle the source bitmap,
     * which should not be drawn afterward.
     */
    @Override
    protected Bitmap doInBackground(final Void... unused){

        // Create a custom thumbnail
        Bitmap thumb = ThumbnailUtils.extractThumbnail(source, AppUtils.dpToPx(30), AppUtils.dpToPx(30), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

        // Generate a circular copy
        Bitmap circular = BitmapUtils.makeCircular(thumb);
        // Only the circular copy is cached and returned, so the intermediate thumbnail is released
        // here.
        thumb.recycle();

        // Cache the avatar
        AppCaches.getInstance().getAvatarCache().put(owner.avatarKey, circular);


        // The returned bitmap is already cached before the UI sees it, so later lookups by the
        // same key can reuse it.
        return circular;

    }

    @Override
    protected void onPostExecute(final Bitmap result){

        // Show the thumbnail during the post-asynch callback
        applyActionBarIcon(result);

    }

    /**
     * Called from onPostExecute on the main thread, where the action bar view can be changed.
     */
    protected void applyActionBarIcon(Bitmap result){

        super.onPostExecute(result);

        // Set the action bar icon
        owner.conversation.getSupportActionBar().setIcon(new BitmapDrawable(owner.conversation.getResources(), result));

    }

}
