/*
 * Copies each loaded bitmap and posts the copy, together with this callback, to the application's
 * main handler inside a BitmapPostRunnable, so the copy is used on that handler's thread.
 */
package app.ads;

import android.graphics.Bitmap;

import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.ui.favorities.FavoritiesDraggedItemView;

public class FavoritesBitmapCallback implements BitmapLoader.BitmapCallback<Bitmap> {
    final FavoritiesDraggedItemView view;

    public FavoritesBitmapCallback(FavoritiesDraggedItemView view) {
        this.view = view;
    }

    @Override
    public void onBitmapLoaded(Bitmap bmp) {
        Bitmap copy = BitmapUtils.copyBitmap(bmp);
        TFApplication.getInstance().getMainHandler().post(new BitmapPostRunnable(this, copy));
    }
}
