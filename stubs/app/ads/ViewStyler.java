// Stand-in for the story video ad SDK's view background helper, under the name the code uses.
package app.ads;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

public final class ViewStyler {

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static void applyBackground(TextView view, GradientDrawable background) {
        view.setBackground(background);
    }
}
