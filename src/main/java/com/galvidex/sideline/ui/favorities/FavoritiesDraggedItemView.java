package com.galvidex.sideline.ui.favorities;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * The copy of a favorite that follows the finger while it is dragged, with the contact's
 * picture once it has loaded.
 */
public class FavoritiesDraggedItemView extends FavoritiesItemView {

    private ImageView pictureView;

    public static void setBitmap(FavoritiesDraggedItemView view, Bitmap bitmap) {
        view.pictureView.setImageBitmap(bitmap);
    }

    public FavoritiesDraggedItemView(Context context) {
        super(context);
        pictureView = new ImageView(context);
        addView(pictureView, 0);
    }
}
