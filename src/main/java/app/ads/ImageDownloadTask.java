package app.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Async task for fetching Images from Web URLs
 */
class ImageDownloadTask extends AsyncTask<Void, Void, Bitmap> {
	private String imageUrl;
	private Callback callback;

	/**
	 * A callback to handle the completion or failure of the image download attempt.
	 */
	interface Callback {

		void onSuccess(Bitmap bitmap);

		void onError();

	}

	ImageDownloadTask(String url, Callback callback) {
		this.imageUrl = url;
		this.callback = callback;
	}

	/**
	 * Runs on the background thread. It returns null for an undecodable or single-colour image,
	 * and when a MalformedURLException or IOException is swallowed; the callback then receives
	 * onError.
	 */
	protected Bitmap downloadImage(Void... arg0) {
		InputStream is = null;
		BufferedHttpEntity buf;
		Bitmap myBitmap = null;
		try {
			HttpGet httpRequest = new HttpGet(imageUrl);

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response = httpclient
					.execute(httpRequest);

			HttpEntity entity = response.getEntity();
			// The whole response body is buffered in memory before decoding.
			buf = new BufferedHttpEntity(entity);

			is = buf.getContent();

			myBitmap = BitmapFactory.decodeStream(is);

			// A single-colour image counts as invalid.
			if (myBitmap == null || !isValidBitmap(myBitmap)) {
				Logger3.log(3, 32, "StorySimpleImageLoader", "SimpleImageLoader: Got an invalid companion bitmap");
				return null;
			}
			else {
				Logger3.log(3, 32, "StorySimpleImageLoader", "SimpleImageLoader: Got a valid companion bitmap");
			}

		} catch (MalformedURLException e) {
		}
		catch (IOException e) {
		}
		finally {
			if (is != null) {
				try {
					is.close();
				}
				catch (IOException e) {
				}
			}
		}

		return myBitmap;
	}

	/**
	 * Validates a Bitmap by ensuring that it isn't all the same colour; if the bitmap is valid
	 * at least one pixel of a different colour to the first one will exist.
	 */
	private boolean isValidBitmap(final Bitmap bmp) {
		final int width = bmp.getWidth();
		final int height = bmp.getHeight();
		// Every pixel goes into one int array. For example, 1000x1000 needs 4 MB. A 1x1 bitmap has
		// no second pixel and is always rejected.
		final int area = width * height;
		final int[] pixels = new int[area];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);

		// The first pixel always replaces this initial value, so no colour is treated specially.
		int compareColor = -1;
		for (int i = 0; i < area; i++) {
			int color = pixels[i];
			if (i == 0) {
				compareColor = color;
				continue;
			}
			if (color != compareColor) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected Bitmap doInBackground(Void... arg0) {
		return downloadImage(arg0);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		deliverResult(result);
	}

	/**
	 * Called on the UI thread from onPostExecute. Exactly one callback method runs, and callback
	 * must be non-null.
	 */
	protected void deliverResult(Bitmap result) {
		if (result != null) {
			callback.onSuccess(result);
		}
		else {
			callback.onError();
		}
	}

}
