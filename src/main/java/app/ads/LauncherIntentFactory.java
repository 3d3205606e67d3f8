/*
 * Builds an intent that launches an app's main activity, with the implementation chosen once, in a
 * static initializer, from the running SDK level.
 */
package app.ads;

import android.content.ComponentName;
import android.content.Intent;

public class LauncherIntentFactory {
	private static Factory factory;

	static {
		final int sdkInt = android.os.Build.VERSION.SDK_INT;
		// API 15 and up get Api15Factory, which inherits Api11Factory unchanged, so every level
		// from 11 up shares one path; below 11 the intent is assembled by hand.
		if (sdkInt >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			factory = new Api15Factory();
		} else if (sdkInt >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			factory = new Api11Factory();
		} else {
			factory = new DefaultFactory();
		}
	}

	public static Intent createLauncherIntent(ComponentName cn) {
		return factory.createIntent(cn);
	}

	interface Factory {
		public Intent createIntent(ComponentName cn);
	}

	static class DefaultFactory implements Factory {
		@Override
		public Intent createIntent(ComponentName componentName) {
			// ACTION_MAIN plus CATEGORY_LAUNCHER, aimed explicitly at the given component.
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.setComponent(componentName);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			return launchIntent;
		}
	}

	static class Api11Factory extends DefaultFactory {
		@Override
		public Intent createIntent(ComponentName componentName) {
			// Delegates to LauncherIntents.makeLauncherIntent instead of assembling the intent
			// field by field.
			return LauncherIntents.makeLauncherIntent(componentName);
		}
	}

	static class Api15Factory extends Api11Factory {
	}
}
