/*
 * Records a shown ad in the ad history database off the UI thread. It saves the bitmap, if any, as
 * a PNG in the external cache directory. It then inserts a row with title, source, current time,
 * file name, id and name, and trims the table to the configured limit. The session is released in
 * finally, so the release also runs when the insert or trim throws.
 */
package app.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaveTask extends AsyncTask<Void, String, Void> {
	private String adTitle;
	private String adSource;
	private String adId;
	private String adName;
	private Bitmap bitmap;
	private Context context;

	public BitmapSaveTask(Context context, Bitmap bitmap, String title, String source, String id, String name) {
		this.bitmap = bitmap;
		this.adTitle = title;
		this.adSource = source;
		this.context = context;
		this.adId = id;
		this.adName = name;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Stays null when there is no bitmap or saving fails, so the row is inserted without an
		// image file.
		String imageFileName = null;
		if ( bitmap != null ) {
			imageFileName = saveBitmap(bitmap);
		}
		AdHistoryDatabase database = AdHistoryDatabase.getInstance(context);
		try {
			database.acquire();
			database.insertHistory(adTitle, adSource, System.currentTimeMillis(), imageFileName, adId, adName);
			database.trimTo(AdPreferences.getInstance().getAdHistoryLimit());
		} finally {
			DbUtils.releaseSession(database);
		}

		return null;
	}

	public String saveBitmap(Bitmap bitmap) {
		// The name is "ad_history" plus the current milliseconds, so two saves in the same
		// millisecond share a file.
		String fileName = "ad_history"+System.currentTimeMillis()+".png";
		File file = new File(context.getExternalCacheDir(), fileName);
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
			// The quality value is ignored for lossless PNG. A failed compress returns null, and
			// the finally block still closes the stream.
			if ( !bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream) ) {
				return null;
			}
			outputStream.close();
		} catch (FileNotFoundException e) {
			// no file name is returned when the file cannot be written
			return null;
		} catch (IOException e) {
			// no file name is returned when the file cannot be written
			return null;
		} finally {
			if ( outputStream != null ) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return fileName;
	}
}
