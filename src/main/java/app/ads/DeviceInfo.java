package app.ads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

class DeviceInfo {
	/**
	 * Returns the network operator, or the SIM operator on a CDMA phone whose SIM is ready.
	 */
	static String getNetworkOperator(Context context) {
		// Any failure, including a missing telephony service, yields null instead of an exception.
		try {
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = telephonyManager.getNetworkOperator();

			// On a CDMA phone the SIM operator replaces the network operator only when the SIM is
			// ready; otherwise the network operator stands.
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
				// Use the sim operator on CDMA
				if (isSimReady(context)) {
					String simOperator = telephonyManager.getSimOperator();
					networkOperator = simOperator;
				}
			}

			return networkOperator;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the name of the network operator.
	 */
	static String getNetworkOperatorName(Context context) {
		try {
			TelephonyManager m = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

			return m.getNetworkOperatorName();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gets the MCC from a network operator
	 */
	static String getMcc(String operator) {
		// A null operator yields an empty string, never null.
		if (operator == null) {
			return "";
		}

		// Example: "310260" gives "310"; an operator shorter than 3 characters is returned whole.
		return operator.substring(0, prefixLength(operator));
	}

	/**
	 * Gets the MNC from a network operator
	 */
	static String getMnc(String operator) {
		if (operator == null) {
			return "";
		}

		// Example: "310260" gives "260"; an operator of 3 or fewer characters gives "".
		return operator.substring(prefixLength(operator));
	}

	/**
	 * Returns the length of the MCC prefix of a network operator: 3, or less if the operator is shorter.
	 *
	 * @param operator full network operator
	 */
	static int prefixLength(String operator) {
		// Capping at the length keeps both substring calls in range for short operators, including
		// "".
		return Math.min(3, operator.length());
	}

	/**
	 * Checks if the SIM is ready
	 */
	static boolean isSimReady(Context context) {
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as not ready.
		return manager != null && manager.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Returns the type of the active network. This is one of ConnectivityManager.TYPE...
	 *
	 * @param context - The current context.
	 * @return The type as an int, or ConnectivityManager.TYPE_DUMMY if there is no active network or no permission to read it
	 */
	static int getNetworkType(Context context) {
		ConnectivityManager networkMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		int networkType = ConnectivityManager.TYPE_DUMMY;

		// Without the permission the active network is never queried, so the result stays
		// TYPE_DUMMY.
		if (AndroidUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
			NetworkInfo activeNetwork = networkMgr.getActiveNetworkInfo();

			if (null != activeNetwork) {
				networkType = activeNetwork.getType();
			}
		}

		return networkType;
	}

	/**
	 * Gets the manufacturer and model of the device
	 */
	static String getDeviceModel() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * Returns the current user-visible application version name
	 */
	static String getAppVersion(Context context) {
		try {
			String packageName = context.getPackageName();
			return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gets the last known location of the device.
	 */
	static Location getLastKnownLocation(Context context) {
		// Each provider is asked separately, so a denied permission or unknown provider for one
		// still lets the other be used.
		final LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

		Location gpsLastKnown = null;
		Location networkLastKnown = null;

		try {
			gpsLastKnown = locationManager.getLastKnownLocation("gps");
		} catch(SecurityException | IllegalArgumentException e) {
		}

		try {
			networkLastKnown = locationManager.getLastKnownLocation("network");
		} catch(SecurityException | IllegalArgumentException e) {
		}

		if (gpsLastKnown == null && networkLastKnown == null) {
			return null;
		} else if (gpsLastKnown != null && networkLastKnown != null) {
			// The newer fix wins; on equal times the network fix is returned.
			if (gpsLastKnown.getTime() > networkLastKnown.getTime()) {
				return gpsLastKnown;
			} else {
				return networkLastKnown;
			}
		} else {
			// Exactly one of the two is non-null here.
			return gpsLastKnown != null ? gpsLastKnown : networkLastKnown;
		}
	}

	/**
	 * Returns the ISO 3166-1 Alpha-2 country codes via TelephonyManager
	 */
	static String getNetworkCountryIso(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			return manager.getNetworkCountryIso();
		} catch (Exception e) {
			return null;
		}
	}
}
