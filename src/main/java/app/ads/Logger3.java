/*
 * Sends category-tagged messages to the Android log at one of four levels, gated by an enabled
 * flag and a category bit mask; category names come from a lookup filled on first use.
 */
package app.ads;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

public class Logger3 
{
	private static SparseArray<String> tagNames;
	private static boolean enabled = false;

	private static boolean muted = false;

	static boolean isEnabled(int verbose)
	{
		// Only the low eleven bits count, one per category; for example, verbose 2048 is rejected.
		return enabled && (verbose & 0x7ff) != 0;
	}

	/**
	 * type: 1 info, 2 debug, 3 warning, 4 error
	 */
	public static void log(int type, int verbose, String tag, String text)
	{
		if(!isEnabled(verbose))
		{
			return;
		}

		initTags();
		// A mask with several bits set, such as 3, finds no name here and gets null.
		String tagName = tagNames.get(verbose);

		Thread.currentThread().getId();
		// Types other than 1 to 4 log nothing.
		switch(type)
		{
		case 1:
			if(!muted)
			{
				Log.i(tagName, tag + ": " + text);
			}
			break;
		case 2:
			if(!muted)
			{
				Log.d(tagName, tag + ": " + text);
			}
			break;
		case 3:
			if(!muted)
			{
				Log.w(tagName, tag + ": " + text);
			}
			break;
		case 4:
			if(!muted)
			{
				Log.e(tagName, tag + ": " + text);
			}
			break;
		}
	}

	private static void initTags()
	{
		if(tagNames == null)
		{
			tagNames = new SparseArray<String>();
			tagNames.put(1, "App flow");
			tagNames.put(2, "Parser");
			tagNames.put(4, "Events");
			tagNames.put(8, "Ad Request");
			tagNames.put(16, "Player");
			tagNames.put(32, "Media files");
			tagNames.put(64, "Video views");
			tagNames.put(128, "Sdk Listeners");
			tagNames.put(256, "Config");
			tagNames.put(512, "Redirector");
			tagNames.put(1024, "File fetcher");
		}
	}

	static void init(Context context)
	{
	}
}
