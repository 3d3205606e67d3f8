/*
 * Replaces the video surface with a still image: a one-shot poster bitmap, else the texture view's
 * current frame, else the last stored frame. The chosen bitmap is stored as the new frame. The
 * thumbnail is sized to the texture view before being shown.
 */
package app.ads;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.RelativeLayout;

class ThumbnailRunnable implements Runnable {
	final StoryNativeVideoView view;

	ThumbnailRunnable(StoryNativeVideoView nativeVideoView) {
		view = nativeVideoView;
	}

	@Override
	public void run() {
		if (!Story.isInitialized()) {
			return;
		}
		Bitmap bitmap = Story.getInstance().getPosterBitmap();
		if (bitmap == null) {
			bitmap = view.textureView.getBitmap();
		}
		else {
			// The poster is cleared once used, so later runs fall back to a live frame.
			Story.getInstance().setPosterBitmap(null);
		}

		if (bitmap == null) {
			bitmap = Story.getInstance().getFrameBitmap();
		}

		// store video frame
		Story.getInstance().setFrameBitmap(bitmap);

		int videoChildWidth = view.textureView.getMeasuredWidth();
		int videoChildHeight = view.textureView.getMeasuredHeight();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.thumbnailView.getLayoutParams();
		params.width = videoChildWidth;
		params.height = videoChildHeight;
		view.thumbnailView.setLayoutParams(params);

		view.thumbnailView.setImageBitmap(bitmap);
		ViewStyler.setBackground(view.thumbnailView, new BitmapDrawable(bitmap));
		view.thumbnailView.setVisibility(View.VISIBLE);

		view.textureView.setVisibility(View.GONE);
	}
}
