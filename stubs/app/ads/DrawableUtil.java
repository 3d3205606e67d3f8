// Stand-in for the Google mobile ads SDK's image wrapping helper.
package app.ads;

import android.graphics.drawable.Drawable;

final class DrawableUtil {

    static ImageHolder wrap(Drawable drawable) {
        return new ImageHolder(drawable);
    }
}
