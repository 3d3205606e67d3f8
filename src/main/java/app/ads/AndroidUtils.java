/*
 * Static helpers for permission checks, blank-string tests, density conversions, screen size and
 * orientation; each reads the passed context's services or resources on every call and caches
 * nothing.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class AndroidUtils {
	static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	static boolean isEmpty(String string) {
		// Treats null, "" and the four-letter text "null" as empty, so a value stringified from
		// null counts as missing.
		return TextUtils.isEmpty(string) || "null".equals(string) || string.length() == 0;
	}

	static int pxToDp(Context context, int px) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		// Adding 0.5 before the int cast rounds non-negative results to nearest: 301 px at density
		// 2.0 gives 150.5 + 0.5 = 151 dp.
		int dp = (int)(px / displayMetrics.density + 0.5f);
		return dp;
	}

	public static int dpToPx(Context context, int dp) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		// Same rounding in the other direction: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		int px = (int)(dp * displayMetrics.density + 0.5f);
		return px;
	}

	static Point getScreenSize(Context context) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point size = new Point();
		// Display.getSize exists only from HONEYCOMB_MR2 on; older releases read the width and
		// height getters instead.
		if (SdkVersion.isAtLeast(SdkVersion.HONEYCOMB_MR2)) {
			display.getSize(size);
		} else {
			size = new Point(display.getWidth(), display.getHeight());
		}

		return size;
	}

	static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	static int dpToPxRounded(float dp, final Context context) {
		return (int)(AndroidUtils.dpToPxFloat(dp, context) + 0.5f);
	}

	static float dpToPxFloat(float dp, final Context context) {
		// Uses the resources' display metrics rather than the WindowManager display read by
		// dpToPx.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
