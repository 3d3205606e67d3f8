package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvidex.adlib.activities.AdLibBrowser;
import com.galvidex.adlib.ui.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the ad library: JSON fields, screen sizes, device and carrier data, streams,
 * tracking pixels and ad clicks.
 */
public final class AdUtils {

    private AdUtils() {
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }

    // ---- JSON

    /**
     * The field as a string, null when it is missing or JSON null.
     */
    public static String getString(JSONObject json, String key) {
        return json == null || json.isNull(key) ? null : json.optString(key, null);
    }

    /**
     * The first of the fields that is present and not empty, or null.
     */
    public static String getFirstString(JSONObject json, String... keys) {
        for (String key : keys) {
            String value = getString(json, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The array's entries as strings; an empty list for a null array.
     */
    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public static String joinList(List<String> values) {
        return values == null ? "" : TextUtils.join(",", values);
    }

    public static String truncate(String text, int maxLength) {
        return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    /**
     * An ISO date-time as milliseconds; 0 when it can't be read.
     */
    public static long parseDate(String date) {
        try {
            return DateFormatUtils.parseIsoDateTime(date);
        } catch (ParseException e) {
            return 0L;
        }
    }

    /**
     * The ad contexts of a waterfall as {"ads":[{adn, placement, count, price, cpm, enabled}]};
     * null for none.
     */
    public static JSONObject toJson(List<AdContext> contexts) {
        if (contexts == null || contexts.isEmpty()) {
            return null;
        }
        try {
            JSONArray ads = new JSONArray();
            for (AdContext context : contexts) {
                JSONObject item = new JSONObject();
                if (context.getAd() != null) {
                    item.put("adn", context.getAd().getNetworkName());
                    item.put("placement", context.getAd().getPlacement());
                }
                item.put("count", context.getCount());
                item.put("price", context.getPrice());
                item.put("cpm", context.getCpm());
                item.put("enabled", context.isEnabled());
                ads.put(item);
            }
            return new JSONObject().put("ads", ads);
        } catch (JSONException e) {
            return null;
        }
    }

    // ---- screen and views

    public static int dpToPx(int dp) {
        return Math.round(dp * getDensity());
    }

    public static float getDensity() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static Rect getScreenRect(Context context) {
        return new Rect(0, 0, context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
    }

    /**
     * Width and height of the screen in pixels.
     */
    public static Pair<Integer, Integer> getScreenSize(Context context) {
        Rect rect = getScreenRect(context);
        return new Pair<Integer, Integer>(rect.width(), rect.height());
    }

    /**
     * The part of the screen the activity's window may draw in.
     */
    public static Rect getScreenBounds(android.app.Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Draws the view into a bitmap of the given size; null when the size is empty.
     */
    public static Bitmap captureView(View view, int height, int width) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void destroyWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.destroy();
    }

    /**
     * Takes the ad view out of its parent and releases it.
     */
    public static void closeAd(View adView) {
        if (adView instanceof WebView) {
            destroyWebView((WebView) adView);
        } else if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    // ---- device

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The web view's default user agent, which ad requests and tracking pixels send.
     */
    public static String buildUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * The connection type code ad requests send: 2 wifi, 3 mobile, 0 unknown or none.
     */
    public static int getContentType(Context context) {
        android.net.NetworkInfo info = ((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == android.net.ConnectivityManager.TYPE_WIFI ? 2
                : info.getType() == android.net.ConnectivityManager.TYPE_MOBILE ? 3 : 0;
    }

    /**
     * The network's mobile country and network codes (mcc, mnc); null when there is no operator.
     */
    public static Pair<Integer, Integer> getCarrierInfo(Context context) {
        String operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
        if (operator == null || operator.length() < 4 || !TextUtils.isDigitsOnly(operator)) {
            return null;
        }
        return new Pair<Integer, Integer>(Integer.valueOf(operator.substring(0, 3)), Integer.valueOf(operator.substring(3)));
    }

    /**
     * The ISO code of the network's country (or the locale's), upper case.
     */
    public static String getCountryCode(Context context) {
        String iso = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkCountryIso();
        return (TextUtils.isEmpty(iso) ? Locale.getDefault().getCountry() : iso).toUpperCase(Locale.US);
    }

    /**
     * The English name of that country, or "" when it is unknown.
     */
    public static String getCountryName(Context context) {
        return new Locale("", getCountryCode(context)).getDisplayCountry(Locale.US);
    }

    public static boolean isNetworkAvailable() {
        return AppUtils.isAnyNetworkConnected();
    }

    // ---- streams and HTTP

    public static byte[] readStream(InputStream in) throws IOException {
        return readStreamBytes(in, Integer.MAX_VALUE);
    }

    /**
     * Reads the stream to its end, keeping at most maxBytes.
     */
    public static byte[] readStreamBytes(InputStream in, int maxBytes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, Math.max(0, Math.min(read, maxBytes - out.size())));
        }
        return out.toByteArray();
    }

    /**
     * A 2xx code or 400 (an error result in the body) passes; any other code throws.
     */
    public static void checkResponseCode(int statusCode) throws HttpStatusException {
        if ((statusCode < 200 || statusCode >= 300) && statusCode != 400) {
            throw new HttpStatusException(statusCode);
        }
    }

    /**
     * The last path segment of the URL, with its leading '/'.
     */
    public static String getFileName(String url) {
        String path = Uri.parse(url).getPath();
        return path == null ? "/" : path.substring(path.lastIndexOf('/'));
    }

    /**
     * The URL trimmed, with "http://" added when it has no scheme; null for an empty one.
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            return null;
        }
        url = url.trim();
        return Uri.parse(url).getScheme() == null ? "http://" + url : url;
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }

    public static boolean isMarketUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        return "market".equals(uri.getScheme()) || "play.google.com".equals(uri.getHost());
    }

    // ---- tracking and clicks

    /**
     * Requests the tracking URL (a pixel) with the stored user agent; empty URLs are skipped.
     */
    public static void trackUrl(String url, AdView.AdType adType) {
        if (!TextUtils.isEmpty(url)) {
            new UserAgentRequest(url, adType).start();
        }
    }

    public static void fireTrackingUrls(List<String> urls, AdView.AdType adType) {
        if (urls != null) {
            for (String url : urls) {
                trackUrl(url, adType);
            }
        }
    }

    /**
     * Reports that the ad was shown to the ad server's impression URL.
     */
    public static void reportImpression(Context context, AdNetwork ad, AdView.AdType adType, String body) {
        new ImpressionRequest(ad == null ? "" : ad.getNetworkName(), adType, ad == null ? "" : ad.getPlacement(), body).start();
    }

    /**
     * A click on an ad: logged, then its URL opens in the ad browser, which reports the click.
     */
    public static void handleClick(Context context, AdNetwork ad, AdView.AdType adType, boolean expanded, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AnalyticsLogger.logAdClick(context, adType);
        AdClickRecord record = new AdClickRecord(ad == null ? "" : ad.getNetworkName(), ad == null ? "" : ad.getCreativeId());
        record.setClickUrl(url);
        Intent intent = new Intent(context, AdLibBrowser.class);
        intent.putExtra("url", url);
        intent.putExtra("ad_info", record);
        intent.putExtra("expanded", expanded);
        intent.putExtra("ad_type", adType.getValue());
        context.startActivity(intent);
    }

    /**
     * Opens the URL with the app that handles it (a browser for web URLs).
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens a store URL in the store app. True when it was opened.
     */
    public static boolean canOpen(Context context, String url) {
        if (TextUtils.isEmpty(url) || !isMarketUrl(context, url)) {
            return false;
        }
        openUrl(context, url);
        return true;
    }

    /**
     * Opens a URL with one of the app's own action-link schemes inside the app. True when it was
     * opened.
     */
    public static boolean canOpen(Context context, AdManager adManager, String url) {
        List<String> schemes = adManager.getAppConfig().getAllowedSchemes();
        if (TextUtils.isEmpty(url) || schemes == null || !schemes.contains(Uri.parse(url).getScheme())) {
            return false;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /**
     * The calendar app's insert screen, filled with the event.
     */
    public static Intent buildCalendarIntent(Context context, CalendarEvent event) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.getSummary())
                .putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation())
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStart().getTime());
        if (event.getEnd() != null) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEnd().getTime());
        }
        return intent;
    }
}
