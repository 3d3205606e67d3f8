/*
 * Draws a white, right-pointing filled triangle over a semi-transparent grey oval with a 2 dp
 * white ring, inside a square of size pixels. The triangle path is built once in the constructor
 * and only redrawn in onDraw.
 */
package app.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Class used for 'Play' button seen when video is paused
 */
class PlayButtonView extends View {
	Path trianglePath;
	Paint paint;
	int size;

	public PlayButtonView(Context context, int size) {
		super(context);
		this.size = size;

		// The triangle is inset 20 dp on the left, 15 dp on the right and 10 dp at top and bottom.
		// For size = 50 dp its corners are (20,10), (20,40) and (35,25) dp, so the centroid's x of
		// 25 dp is the centre.
		int xOffset = AndroidUtils.dpToPx(getContext(), 20);
		int xRightOffset = AndroidUtils.dpToPx(getContext(), 15);
		int yOffset = AndroidUtils.dpToPx(getContext(), 10);
		Point a = new Point(xOffset, yOffset);
		Point b = new Point(xOffset, (size - yOffset));
		Point c = new Point((size - xRightOffset), size/2);

		trianglePath = new Path();
		trianglePath.setFillType(Path.FillType.EVEN_ODD);
		trianglePath.moveTo(a.x, a.y);
		trianglePath.lineTo(b.x, b.y);
		trianglePath.lineTo(c.x, c.y);
		trianglePath.lineTo(a.x, a.y);
		trianglePath.close();

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setAntiAlias(true);

		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(0xAA5A5A5B);
		background.setStroke(AndroidUtils.dpToPx(getContext(), 2), Color.WHITE);
		ViewStyler.setBackground(this, background);

		setPadding(30, 30, 30, 30);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(trianglePath, paint);
	}
}
