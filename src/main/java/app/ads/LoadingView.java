/*
 * Builds a loading placeholder. A RelativeLayout is sized to the screen width and half that
 * height, and inside it a black full-size row centers a small indeterminate spinner next to a
 * white message.
 */
package app.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class LoadingView extends RelativeLayout {

	@SuppressWarnings("deprecation")
	LoadingView(Context context) {
		super(context);
		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setGravity(Gravity.CENTER);
		wrapper.setBackgroundColor(Color.BLACK);
        wrapper.setOrientation(LinearLayout.HORIZONTAL);
        addView(wrapper);
        // The wrapper fills this layout, so the black background covers the whole placeholder and
        // the row's content stays centered.
        wrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        

        ProgressBar progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        wrapper.addView(progress);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 10 dp gap between spinner and text is converted to pixels for the device density.
        progressParams.rightMargin = AndroidUtils.dpToPx(getContext(), 10);
        progress.setLayoutParams(progressParams);
        progress.setIndeterminate(true);
        progress.setVisibility(VISIBLE);
        
        TextView text = new TextView(context);
        text.setText("We're fetching stuff...");
        text.setTextColor(Color.WHITE);
        wrapper.addView(text);
        text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        double width = AndroidUtils.getScreenSize(getContext()).x;
        // The height is half the screen width, so a 1080 px wide screen gives a 540 px tall
        // placeholder that matches the parent's width.
        double height = 3 * width / 6;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)height));

	}
}
