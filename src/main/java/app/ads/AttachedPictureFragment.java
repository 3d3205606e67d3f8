/*
 * Shows one attached picture with a remove button and reacts to ATTACH_PICTURE and REMOVE_PICTURE
 * messages from the message bus. An attach message turns a file path into a file URI, loads it
 * into the network image view and keeps the sender's handler. The remove button appears only once
 * a load ends. A click on it clears the view, reports PICTURE_REMOVED to that kept handler and
 * drops it. Views are bound in onCreateView, which must run before messages or clicks arrive.
 */
package app.ads;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.galvidex.sideline.R;
import com.galvidex.sideline.volley.PingerNetworkImageView;

import java.io.File;

public class AttachedPictureFragment extends LoggingFragment implements MessageBus.MessageListener {
	private View attachContent;
	private PingerNetworkImageView pictureView;
	private ImageView removeButton;
	/**
	 * Set by ATTACH_PICTURE and set back to null after a remove click has reported to it.
	 */
	private MessageHandler callback;

	public AttachedPictureFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.attached_picture_layout, parent, false);
		bindViews(rootView);
		attachListeners();
		return rootView;
	}

	private void bindViews(View rootView) {
		removeButton = (ImageView) rootView.findViewById(R.id.remove_button);
		pictureView = (PingerNetworkImageView) rootView.findViewById(R.id.attached_picture);
		pictureView.setMaxSizePercentage(0.5f, 0.375f);
		pictureView.setProgressBar((ProgressBar) rootView.findViewById(R.id.pb_loading));
		attachContent = rootView.findViewById(R.id.attach_picture_content);
	}

	private void attachListeners() {
		pictureView.setOnImageLoadListener(new ImageLoadListener());
		removeButton.setOnClickListener(new RemoveClickListener());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unhooks the load listener so the image view stops calling back into this fragment once
		// its views are torn down.
		pictureView.setOnImageLoadListener(null);
	}

	private void clearPicture() {
		pictureView.setImageUrl(null);
		// Hides both the content and the button, so nothing shows until the next attach.
		attachContent.setVisibility(View.GONE);
		removeButton.setVisibility(View.GONE);
	}

	private void showPicture(String pictureUrl) {
		attachContent.setVisibility(View.VISIBLE);
		// The button stays hidden here, and ImageLoadListener shows it when the load ends.
		removeButton.setVisibility(View.GONE);
		pictureView.setImageUrl(pictureUrl);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reloads the current picture after a configuration change by resetting and then showing
		// the same URL again; a null or empty URL is skipped.
		if (!TextUtils.isEmpty(pictureView.getImageUrl())) {
			pictureView.reset();
			showPicture(pictureView.getImageUrl());
		}
	}

	@Override
	public void onMessage(MessageType ev, MessageHandler cb, Object object) {
		switch (ev) {
			case ATTACH_PICTURE:
				Assertions.assertTrue(BuildFlags.DEBUG && object instanceof String, "For this message only String is acceptable as data");
				showPicture(Uri.fromFile(new File((String) object)).toString());
				callback = cb;
				break;
			case REMOVE_PICTURE:
				clearPicture();
				// Replies to the handler sent with this message, not to the stored callback, and
				// leaves that callback in place.
				cb.handleMessage(MessageType.PICTURE_REMOVED, null);
				break;
			default:
				Assertions.assertTrue(BuildFlags.DEBUG && false, "Unhandled message") ;
				break;
		}
	}

	class RemoveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.remove_button:
					clearPicture();
					callback.handleMessage(MessageType.PICTURE_REMOVED, null);
					// Dropped after the reply, so the next handler comes from a new
					// ATTACH_PICTURE.
					callback = null;
					break;
				default:
					Assertions.assertTrue(BuildFlags.DEBUG && false, "Unhandled click") ;
					break;
			}
		}
	}

	class ImageLoadListener implements PingerNetworkImageView.ImageLoadListener {

		@Override
		public void onLoadStarted() {
			// Hidden while loading, so the picture can't be removed mid-load.
			removeButton.setVisibility(View.GONE);
		}

		@Override
		public void onLoadFinished(boolean success) {
			// Shown whether or not the load succeeded.
			removeButton.setVisibility(View.VISIBLE);
			// Create a hit rectangle for handling touch events on removeButton
			Rect rect = new Rect();
			removeButton.getHitRect(rect);
			int padding = getResources().getDimensionPixelSize(R.dimen.padding_xsmall);
			// Grows the hit area by the padding on every side; a 40x40 button with 4px padding
			// becomes 48x48.
			rect.top -= padding;
			rect.bottom += padding;
			rect.left -= padding;
			rect.right += padding;
			TouchDelegate touchDelegate = new TouchDelegate(rect, removeButton);
			View titleView = (View) removeButton.getParent();
			// The delegate goes on the parent because touches in the grown area outside the button
			// reach the parent first.
			titleView.setTouchDelegate(touchDelegate);
		}
	}
}
