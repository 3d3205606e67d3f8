/*
 * Static helpers for an Android app, grouped by concern: display metrics, preference storage,
 * alert dialogs, clickable text, input checks, connectivity, GSM message length, country detection
 * and MD5 hashing. Display values are read once from the application instance and cached in static
 * fields, and the GSM character table is likewise built lazily on first use. The dialog overloads
 * all end in one six-argument createDialog and one six-argument showDialog. Each showDialog builds
 * its dialog through createDialog, attaches the dismiss listener and shows it.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.net.ClassTag;
import com.galvidex.common.net.S9;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

@ClassTag(value = "N0OYCuAaB55NIpPEAiRMMa3g7p5A")
@S9(a = "placeholder")
public class AppUtils 
{
	/**
	 * Characters that count as two units in getGsmCharWidth; this stays null until the first call
	 * there fills it.
	 */
	public static ArrayList<Character> gsmExtendedChars;


	/**
	 * Cached display values, null until initDisplayMetrics first runs; the getters check for null
	 * so that the metrics are read only once.
	 */
	private static Integer longSide;
	private static Integer shortSide;
	private static Float density;

	/**
	 * Fills all three cached fields from the default display's metrics.
	 */
	private static void initDisplayMetrics()
	{
		WindowManager wm = (WindowManager) PingerApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		density = metrics.density;
		// The sides do not depend on orientation: a 1080x1920 screen gives shortSide 1080 and
		// longSide 1920 whether it is held upright or sideways.
		if (display.getHeight() > display.getWidth())
		{
			shortSide = display.getWidth();
			longSide = display.getHeight();
		}
		else
		{
			shortSide = display.getHeight();
			longSide = display.getWidth();
		}
	}

	public static float getDensity()
	{
		if (density == null)
		{
			initDisplayMetrics();
		}
		return density;
	}

	public static int getShortSide()
	{
		if (shortSide == null)
		{
			initDisplayMetrics();
		}
		return shortSide;
	}

	/**
	 * SharedPreferences.Editor.apply exists only from SDK 9 on, so on older versions this falls
	 * back to the synchronous commit.
	 */
	@SuppressLint("NewApi")
	public static void commitPreferences(SharedPreferences.Editor editor)
	{
		if (DeviceSettings2.getInstance().getSdkVersion() > 8) {
			editor.apply();
		}else{
			editor.commit();
		}
	}

	/**
	 * Builds the string one random digit at a time, so the result can start with zeros and has
	 * exactly number characters; zero or a negative number gives an empty string.
	 */
	public static String randomDigits(int number)
	{
		String value = "";
		for (int i = 0; i < number; i++)
		{
			value += (int)(Math.random() * 10);
		}
		return value;
	}

	public static AlertDialog showDialog(Context context, int messageId)
	{
		return showDialog(context, messageId, -1);
	}

	/**
	 * A titleId of -1 means the dialog has no title.
	 */
	public static AlertDialog showDialog(Context context, int messageId, int titleId)
	{
		return showDialog(context, context.getString(messageId), titleId != -1 ? context.getString(titleId) : null);
	}

	public static AlertDialog createDialog(Context context, int messageId, int titleId)
	{
		return createDialog(context, context.getString(messageId), titleId != -1 ? context.getString(titleId) : null);
	}

	public static AlertDialog createDialog(Context context, CharSequence message, CharSequence title)
	{
		return createDialog(context, message, title, null);
	}

	public static AlertDialog createDialog(Context context, CharSequence message, CharSequence title, DialogInterface.OnClickListener listener)
	{
		return createDialog(context, message, title, listener, null);
	}

	public static AlertDialog createDialog(Context context, CharSequence message, CharSequence title,
			DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener)
	{
		return createDialog(context, message, title, null, listener, dismissListener);
	}

	public static AlertDialog createDialog(Context context, CharSequence message, CharSequence title,
			CharSequence okText, DialogInterface.OnClickListener listener)
	{
		return createDialog(context, message, title, okText, listener, null);
	}
	/**
	 * Every createDialog overload ends here. The dialog is built but not shown, and it always has
	 * exactly one positive button.
	 */
	public static AlertDialog createDialog(Context context, CharSequence message, CharSequence title,
			CharSequence okText, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener)
	{
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setMessage(message);
		// A null okText falls back to the app's OK string resource.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, okText == null ? PingerApplication.getInstance().getString(AppResources2.Strings.button_ok) : okText, listener);
		if (title != null)
		{
			dialog.setTitle(title);
		}
		dialog.setOnDismissListener(dismissListener);
		return dialog;
	}

	public static AlertDialog showDialog(Context context, CharSequence message)
	{
		return showDialog(context, message, null);
	}

	public static AlertDialog showDialog(Context context, CharSequence message, CharSequence title)
	{
		return showDialog(context, message, title, null, null);
	}

	public static AlertDialog showDialog(Context context, CharSequence message, CharSequence title,
			CharSequence ok, DialogInterface.OnClickListener listener)
	{
		return showDialog(context, message, title, ok, listener, null);
	}

	public static AlertDialog showDialog(Context context, CharSequence message, CharSequence title, DialogInterface.OnClickListener listener)
	{
		return showDialog(context, message, title, null, listener, null);
	}

	/**
	 * Every showDialog overload ends here.
	 */
	public static AlertDialog showDialog(Context context, CharSequence message, CharSequence title,
			CharSequence ok, DialogInterface.OnClickListener listener, DialogInterface.OnDismissListener dismissListener)
	{
		AlertDialog dialog = createDialog(context, message, title, ok, listener);
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
		return dialog;
	}

	public static boolean isTextViewEmpty(TextView view)
	{
		return getViewText(view).length() == 0;
	}

	public static String getViewText(TextView view)
	{
		return view.getText().toString();
	}

	public static boolean isValidEmail(String value)
	{
		return Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(value).matches();
	}

	public static void setTextClickListener(TextView textView, View.OnClickListener listener)
	{
		setClickableText(textView, textView.getText(), listener);
	}

	public static void setClickableText(TextView textView, CharSequence text, View.OnClickListener listener)
	{
		setClickableSpan(textView, text, 0, text.length(), listener, false);
	}
	/**
	 * The span covers start inclusive to end exclusive, so setClickableText passes 0 and
	 * text.length() to make the whole text clickable.
	 */
	public static void setClickableSpan(TextView textView, CharSequence text, int start, int end,
			View.OnClickListener listener, boolean underline)
	{
		SpannableString clickableText = SpannableString.valueOf(text);
		clickableText.setSpan(new UnderlineClickableSpan(listener, underline), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(clickableText);
		// Spans react to taps only when a LinkMovementMethod is set, so one is installed unless it
		// is already present or the view has links turned off.
		if (!(textView.getMovementMethod() instanceof LinkMovementMethod) && textView.getLinksClickable())
		{
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Returns the first character outside letters, digits, '_', '-' and '.', as a one-character
	 * string, or null when every character is allowed or the value is empty. For example, "ab c"
	 * gives " ".
	 */
	public static String findInvalidChar(String value)
	{
		String invalidName = null;
		for (int index = 0; invalidName == null && index < value.length(); index++)
		{
			char charAt  = value.charAt(index);
			if ((charAt < 'a' || charAt > 'z') &&
				(charAt < 'A' || charAt > 'Z') &&
				(charAt < '0' || charAt > '9') &&
				charAt != '_' && charAt != '-' && charAt != '.')
			{
				invalidName = charAt + "";
			}
		}
		return invalidName;
	}

	/**
	 * Precondition: value must not be empty, because charAt(0) is read without a length check.
	 * Only ASCII letters count.
	 */
	public static boolean isStartingWithLetter(String value)
	{
		char firstChar = value.toLowerCase().charAt(0);
		if (firstChar < 'a' || firstChar > 'z')
		{
			return false; 
		}
		return true;
	}

	/**
	 * Truncates rather than rounds: at density 1.5, 3 dp gives 4.5, which becomes 4.
	 */
	public static int dpToPx(int dp)
	{
		return (int)(dp * getDensity());
	}

	public static boolean isExternalStorageMounted()
	{
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Puts the class names, joined by commas, into the "finish_exclude_class" extra; for example,
	 * two classes give "a.B,a.C". A null array gives an empty string. The "finish_all" flag is
	 * also set.
	 */
	public static void startActivityClearingStack(Context context, Intent intent, @SuppressWarnings("rawtypes") Class ... classes)
	{
		StringBuilder exclusions = new StringBuilder();
		if (classes != null)
		{
			for (int i = 0; i < classes.length; i++)
			{
				if (i != 0)
				{
					exclusions.append(",");
				}
				exclusions.append(classes[i].getName());
			}
		}
		intent.putExtra("finish_exclude_class", exclusions.toString());
		intent.putExtra("finish_all", true);
		context.startActivity(intent);
	}

	public static void startActivityFinishAll(Context context, Intent intent)
	{
		intent.putExtra("finish_all", true);
		context.startActivity(intent);
	}

	public static void startActivityFinishAll(Context context, @SuppressWarnings("rawtypes") Class clazz)
	{
		startActivityFinishAll(context, new Intent(context, clazz));
	}

	/**
	 * A null value writes nothing, so whatever was stored under the key before is kept.
	 */
	public static void putNullableInt(SharedPreferences.Editor editor, String key, Integer value)
	{
		if (value != null)
		{
			editor.putInt(key, value);
		}
	}

	/**
	 * Uses contains so that a missing key reads as null rather than as the default 0.
	 */
	public static Integer getNullableInt(SharedPreferences preferences, String key)
	{
		return preferences.contains(key) ? preferences.getInt(key, 0) : null;
	}

	public static void putNullableLong(SharedPreferences.Editor editor, String key, Long value)
	{
		if (value != null)
		{
			editor.putLong(key, value);
		}
	}

	public static Long getNullableLong(SharedPreferences p, String key)
	{
		return p.contains(key) ? p.getLong(key, 0) : null;
	}

	/**
	 * Counts CONNECTING as connected. A network type the manager knows nothing about gives false.
	 */
	public static boolean isNetworkConnected(int networkType)
	{
		ConnectivityManager manager = (ConnectivityManager) PingerApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getNetworkInfo(networkType);
		
		return info == null ? false : info.isAvailable() &&
									  (info.getState() == NetworkInfo.State.CONNECTED ||
									   info.getState() == NetworkInfo.State.CONNECTING);
	}
	
	public static boolean isAnyNetworkConnected()
	{
		ConnectivityManager manager = (ConnectivityManager) PingerApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo infos[] = manager.getAllNetworkInfo();
		boolean connected = false;
		// The loop stops at the first connected network.
		for (int i = 0; !connected && i < infos.length; i++)
		{
			if (infos[i].isConnected())
			{
				connected = true;
			}
		}
		return connected;
	}
	
	public static boolean isBackgroundDataEnabled()
	{
		ConnectivityManager manager = (ConnectivityManager) PingerApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getBackgroundDataSetting();
	}
	
	/**
	 * Returns Integer.MIN_VALUE as the type when there is no connected network or it is neither
	 * mobile nor Wi-Fi. The SSID is filled only for Wi-Fi and is otherwise null.
	 */
	public static Pair<Integer, String> getNetworkTypeAndSsid()
	{
		int networkType = Integer.MIN_VALUE;
		String ssid = null;
		
		ConnectivityManager manager = (ConnectivityManager) PingerApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isAvailable() && info.isConnected())
		{
			if (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_WIFI)
			{
				networkType = info.getType();
				if (networkType == ConnectivityManager.TYPE_WIFI)
				{
					WifiManager wifiManager = (WifiManager) PingerApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID()))
					{
						ssid = wifiInfo.getSSID();
						// From Jelly Bean on, the platform wraps SSIDs in double quotes, so the
						// text "Home" in quotes becomes Home.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							if (ssid.startsWith("\"") && ssid.endsWith("\""))
							{
								ssid = ssid.substring(1, ssid.length() - 1);
							}
						}
					}
				}
			}
		}
		return Pair.create(networkType, ssid);
	}

	/**
	 * Characters in the GSM 03.38 extension table take an escape plus the character, so they count
	 * 2; every other character counts 1.
	 */
	public static int getGsmCharWidth(char ch)
	{
		if (gsmExtendedChars == null)
		{
			gsmExtendedChars = new ArrayList<Character>();
			gsmExtendedChars.add('^');
			gsmExtendedChars.add('{');
			gsmExtendedChars.add('}');
			gsmExtendedChars.add(']');
			gsmExtendedChars.add('[');
			gsmExtendedChars.add('~');
			gsmExtendedChars.add('\\');
			gsmExtendedChars.add('\f');
			gsmExtendedChars.add('\u20ac');
			gsmExtendedChars.add('|');
		}
		return gsmExtendedChars.contains(ch) ? 2 : 1;
	}

	/**
	 * For example, "a{b" gives 1 + 2 + 1 = 4.
	 */
	public static int getGsmLength(String value)
	{
		int length = 0;
		for (int i = 0; i < value.length(); i++)
		{
			length += getGsmCharWidth(value.charAt(i));
		}
		return length;
	}
	
	/**
	 * Returns "" when there is no SIM country; otherwise it returns the ISO code in upper case,
	 * for example "us" becomes "US".
	 */
	public static String getSimCountry(Context context)
	{
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String value = manager.getSimCountryIso();
		if (TextUtils.isEmpty(value))
		{
			value = "";
		}
		else
		{
			value = value.toUpperCase();
		}
		
		return value;
	}
	
	/**
	 * Tries three sources in order: the SIM country, then the default locale's country, then "US".
	 * With checkSupported set, any value the country manager does not accept is also replaced by
	 * "US".
	 */
	public static String getCountryCode(Context context, boolean checkSupported)
	{
		String value = getSimCountry(context);
		if (!TextUtils.isEmpty(value))
		{
			value = value.toUpperCase();
		}
		else
		{
			Locale l = Locale.getDefault();
			if (l != null && !TextUtils.isEmpty(l.getCountry()))
			{
				value = l.getCountry().toUpperCase();
			}
			else
			{
				value = "US";
			}
		}
		
		if (checkSupported)
		{
			boolean isSupported = false;
			try 
			{
				// The CountryManager class is looked up by name under the app's package and called
				// through reflection: first its static getInstance, then isSupportedCountry on the
				// value.
				String clazz = context.getPackageName() + ".util.CountryManager";
				Class<?> managerClass = Class.forName(clazz);
				Method method = managerClass.getMethod("getInstance", (Class<?>[]) null);
				Object instance = method.invoke(null, (Object[]) null);
				method = managerClass.getMethod("isSupportedCountry", String.class);
				isSupported = (Boolean) method.invoke(instance, value);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			
			// Any failure in the reflective lookup or call leaves isSupported false, so the result
			// falls back to "US".
			if (!isSupported)
			{
				value = "US";
			}
		}
		return value;
	}
	
	/**
	 * These return fixed help-center addresses.
	 */
	public static String getHelpCategoryUrl()
	{
		String url = "https://support.example/hc/en-us/categories/200234524";
		return url;
	}
	public static String getNetworkErrorHelpUrl()
	{
		String url = "https://support.example/hc/en-us/articles/203621964-Receiving-a-network-error-message-";
		return url;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters.
	 */
	public static String md5Hex(String value) throws NoSuchAlgorithmException 
	{
		java.security.MessageDigest md;
		md = java.security.MessageDigest.getInstance("MD5");
		md.update(value.getBytes());
		byte[] mdbytes = md.digest();

		// convert the bytes to hex format
		StringBuilder sb = new StringBuilder();
		for (byte mdbyte : mdbytes) 
		{
			// Adding 0x100 forces three hex digits, and the leading one is then dropped. Byte 0x0A
			// becomes 266, which is "10a" and then "0a", so single-digit bytes keep their leading
			// zero.
			sb.append(Integer.toString((mdbyte & 0xff) + 0x100, 16).substring(1));
		}
		return sb.toString();
	}

    /**
     * Stores the current time in milliseconds while the app is in the foreground, and -1
     * otherwise.
     */
    public static void setTimeMarker(boolean inForeground)
    {
        if (inForeground){
            DeviceSettings2.getInstance().setLastInForeground(System.currentTimeMillis());
        }else {
			DeviceSettings2.getInstance().setLastInForeground(-1);
        }
    }
}
