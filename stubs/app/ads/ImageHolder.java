// Stand-in for the Google mobile ads SDK's wrapped native ad image.
package app.ads;

import android.graphics.drawable.Drawable;

public class ImageHolder {

    final Drawable drawable;

    ImageHolder(Drawable drawable) {
        this.drawable = drawable;
    }
}
