/*
 * Carries a callback's view and a bitmap so that, whenever this runnable is run, the bitmap is
 * applied to that view through FavoritiesDraggedItemView.setBitmap.
 */
package app.ads;

import android.graphics.Bitmap;

import com.galvidex.sideline.ui.favorities.FavoritiesDraggedItemView;

class BitmapPostRunnable implements Runnable {

    final FavoritesBitmapCallback callback;
    final Bitmap bitmap;

    BitmapPostRunnable(FavoritesBitmapCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        FavoritiesDraggedItemView.setBitmap(callback.view, bitmap);
    }
}
