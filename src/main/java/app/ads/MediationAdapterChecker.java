/*
 * Reports which names in a comma-separated list are mediation adapter classes inside another
 * installed package's code, as a hex bitmask string. The result is computed once and kept in a
 * static cache, guarded by one lock shared by both accessors.
 */
package app.ads;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigInteger;
import java.util.Locale;

@Keep public final class MediationAdapterChecker {
	private static String cachedResult;
	private static final Object lock = new Object();
	
	// Sets bit i of the hex result when the i-th listed class is a mediation adapter.
	private static void computeResult(Context context, String adapters,
			String packageName) {
		ClassLoader adapterLoader;
		Class<?> mediationAdapter;
		try {
			adapterLoader = context.createPackageContext(
					packageName, Context.CONTEXT_INCLUDE_CODE |
						Context.CONTEXT_IGNORE_SECURITY).getClassLoader();
			// Passing false loads the interface without running its static initializer.
			mediationAdapter = Class.forName("com.google.ads.mediation.MediationAdapter",
					false, adapterLoader);
		} catch(Throwable t) {
			// A failure is cached too, so later calls return "err" without retrying.
			cachedResult = "err";
			return;
		}

		// Starts at zero; with "A,B,C" where only B and C match, bits 1 and 2 are set and the
		// result is "6".
		BigInteger result = new BigInteger(new byte[1]);
		String[] adapterNames = adapters.split(",");
		for(int i = 0; i < adapterNames.length; i++) {
			if(AdapterClassChecker.isAdapterClass(adapterLoader,
					mediationAdapter, adapterNames[i])) {
				result = result.setBit(i);
			}
		}
		
		cachedResult = String.format(Locale.US, "%X", result);
	}

	public static String getCachedResult() {
		synchronized(lock) {
			return cachedResult;
		}
	}
	
	public static String getResult(Context context, String adapters,
			String packageName) {
		synchronized(lock) {
			// A null or empty list leaves the cache null, so a later call with names can still
			// compute it.
			if(cachedResult == null && !TextUtils.isEmpty(adapters)) {
				computeResult(context, adapters, packageName);
			}
			
			return cachedResult;
		}
	}
}
