/*
 * Decodes an image file from the external cache directory off the UI thread, shows it in an
 * ImageView and stores it in a shared map keyed by file name. The view's tag holds the task
 * loading into it. A new task cancels the previous one, so a stale result cannot overwrite a newer
 * image.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
	private Map<String, Bitmap> cache;
	private Context context;
	private String fileName;
	private ImageView imageView;

	public BitmapLoadTask(String fileName, ImageView imageView, Context context, Map<String, Bitmap> cache) {
		this.fileName = fileName;
		this.imageView = imageView;
		this.context = context;
		this.cache = cache;
		if (imageView.getTag() != null) {
			BitmapLoadTask oldTask = (BitmapLoadTask) imageView.getTag();
			// Cancel with false does not interrupt the decode; showBitmap checks isCancelled
			// instead.
			oldTask.cancel(false);
		}
		imageView.setTag(this);
	}

	@Override
	protected Bitmap doInBackground(Void... voids) {
		return decodeFromFile();
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);
	}

	protected Bitmap decodeFromFile() {
		FileInputStream fis;
		try {
			fis = new FileInputStream(new File(context.getExternalCacheDir(), fileName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing file yields null, which showBitmap still passes to the view and the map.
			return null;
		}
		try {
			return BitmapFactory.decodeStream(fis);
		} finally {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected void showBitmap(Bitmap bitmap) {
		if(!isCancelled()) {
			imageView.setImageBitmap(bitmap);
			cache.put(fileName, bitmap);
		}
	}
}
