package app.ads;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.ads.FlurryAdNative;
import com.galvidex.adlib.activities.AdLibBrowser;
import com.galvidex.adlib.ui.AdView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides handling for native ads
 */
public class NativeAdHelper {

    /**
     * Binds native ad metadata within the cursor to the visual indicators as specified
     * by the ad view
     *
     * @param cursor native ad metadata
     * @param adView view to bind the metadata to
     */
    public static void bindNativeAd(Cursor cursor, NativeAdView adView) {
        // Columns used: 2 image url, 3 title, 4 description, 5 sponsor label, 6 call to action.
        // The cursor must already be on a row.
        populateAdView(adView,
                cursor.getString(3), //title
                cursor.getString(2), //image url
                cursor.getString(4), //description
                cursor.getString(6), //cta
                cursor.getString(5)); //sponsor label
    }

    /**
     * Binds the native ad metadata to the specified view
     * @param adView ad view
     * @param title  title
     * @param imgUrl image url
     * @param desc description
     * @param cta call to action button text
     * @param sponsorLabel sponsor label
     */
    private static void populateAdView(NativeAdView adView, String title, String imgUrl,
             String desc, String cta, String sponsorLabel) {

        // The size is set before the url, so a view that loads on setImageUrl already has the 50
        // by 50 bounds.
        adView.setImageSize(50, 50);
        adView.setImageUrl(imgUrl);

        adView.setTitle(title);
        adView.setDescription(desc);
        // Visibility below tests the untruncated strings, so a null or empty value hides its
        // element whatever truncate returns.
        adView.setActionButtonText(AdUtils.truncate(cta, 9));
        adView.setSponsorLabel(AdUtils.truncate(sponsorLabel, 12));

        // Hide the elements that have no data to show
        adView.setDescriptionVisibility(
                (TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE));

        // TextUtils.isEmpty is true for null and "", so a missing call to action removes the
        // button from layout. Title and image are never hidden.
        adView.setActionButtonVisibility(
                (TextUtils.isEmpty(cta) ? View.GONE : View.VISIBLE));

        adView.setSponsorLabelVisibility(
                (TextUtils.isEmpty(sponsorLabel) ? View.GONE : View.VISIBLE));
    }

    /**
     * Handles a click on the advertisement indicated by the id contained within
     * the specified cursor
     * @param context   app context
     * @param cursor    contains the advertisement's metadata
     */
    public static void handleAdClickFromCursor(Context context, Cursor cursor) {
        // Column 0 holds the local ad id that every task here looks up.
        handleAdClick(context, cursor.getLong(0)); //ad id
    }

    /**
     * Handles a click on the advertisement with the specified id
     * @param context   app context
     * @param adId      id of the clicked ad
     */
    public static void handleAdClick(Context context, long adId) {
        //Record the click and fire off the click trackers
        new RecordAdImpressionTask(context, adId).execute();

        //Asynchronously resolve and open the ad url/page specific to this advertisement
        PhoneUtils.executeTask(new OpenAdUrlTask(context, adId));
    }

    /**
     * Records the display of the specified advertisement
     * @param context   app context
     * @param adId      id of the displayed ad
     */
    public static void showNativeAd(Context context, long adId) {
        new LoadNativeAdTask(context, adId).execute();
    }

    /**
     * Hides the specified advertisement
     * @param context   app context
     * @param adId      id of the ad to hide
     */
    public static void hideNativeAd(Context context, long adId) {
        new HideFlurryAdTask(context, adId).execute();
    }


    /**
     * Sets the root view that contains the advertisement's visual components
     * @param context   app context
     * @param rootView  root view of the advertisement
     * @param adId      id of the advertisement
     */
    public static void showFlurryAd(Context context, View rootView, long adId) {
        new ShowFlurryAdTask(context, rootView, adId).execute();
    }

    /**
     * Deletes the native ad specified by the raw internal ad id stored within the
     * specified cursor
     * @param context   app context
     * @param cursor    reference to a record in the native ad database
     */
    public static void deleteNativeAdFromCursor(Context context, Cursor cursor) {
        deleteNativeAd(context, cursor.getLong(0)); //adId
    }

    /**
     * Deletes the specified native ad from the database. A deleted Flurry ad is also
     * removed from the Flurry ad cache
     * @param context   app context
     * @param adId      id of the ad to delete
     */
    public static void deleteNativeAd(Context context, long adId) {
        PhoneUtils.executeTask(new DeleteAdNetworkTask(context, adId));
    }

    /**
     * Clears native ad cached data
     * @param context   app context
     */
    public static void clearNativeAds(Context context) {
        PhoneUtils.executeTask(new ClearAdsTask(context));
    }

    /**
     * Removes any cached native ads created by the specified network
     * @param context           app context
     * @param networkToRemove   network scheduled for removal
     */
    public static void removeNetworkAds(Context context, AdNetworkType networkToRemove ) {
        PhoneUtils.executeTask(new RemoveNetworkAdsTask(context, networkToRemove));
    }

    /**
     * Prunes stale native ad records
     * @param context   app context
     * @param cursor    reference to a record in the native ad database
     * @param adId      id of the ad
     */
    public static void clearAdRecord(Context context, Cursor cursor, long adId) {
        // Column 0 of the cursor is passed as the staleBefore bound, while adId names the ad
        // shown.
        PhoneUtils.executeTask(new DeleteAdRecordTask(context, adId, cursor.getLong(0)));
    }

    /**
     * Opens the link specified by the cursor's data
     * @param context   app context
     * @param cursor    reference to a record in the native ad database
     * @param adId      id of the advertisement
     * @return true if there was a url to open
     */
    public static boolean openAdFromCursor(Context context, Cursor cursor, long adId) {
        //Fire off the tracking url
        AdUtils.trackUrl(cursor.getString(5), AdView.AdType.NATIVE_AD);

        //Asynchronously update the relevant click record data
        PhoneUtils.executeTask(new RecordAdClickTask(context, adId));

        //Resolve the url
        String url = cursor.getString(4);

        // This cursor's layout differs from bindNativeAd's: column 5 is the tracking url and
        // column 4 the url to open. An empty or null url returns false, but tracking and the click
        // record above are still sent.
        if (!TextUtils.isEmpty(url)) {
            boolean canOpen = false;

            // A network url to a video file opens as video. Anything else goes to canOpen, then to
            // the in-app browser.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
            if(AdUtils.isValidUrl(url) && type != null && type.startsWith("video/")) {
                openVideoUrl(context, url);
                canOpen = true;
            } else if (AdUtils.canOpen(context, AdManager.getInstance(), url)){
                // A true from canOpen means it has handled the url itself, so nothing else is
                // launched.
                canOpen = true;
            } else {
                openInBrowser(context, url);
                canOpen = true;
            }

            // Every non-empty url ends in one of the three branches, so this always returns true.
            return canOpen;
        }

        //No url to open
        return false;
    }

    /**
     * Checks to see if native ad refreshing has stopped and restarts it if so
     * @param context   app context
     */
    public static void checkAdRefresh(Context context) {
        new AdRefreshCheckTask(context).execute();
    }

    /**
     * Opens a video url in an external player
     */
    private static void openVideoUrl(Context context, String url){
        AppLogger.getInstance().log(AppLogger.LogArea.INA, "Opening native ad url = " + url);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setDataAndType(Uri.parse(url), "video/*");
        context.startActivity(viewIntent);
    }

    /**
     * Launches the web browser specific-activity within AdLib and loads the specified url
     */
    private static void openInBrowser(Context context, String url){
        AppLogger.getInstance().log(AppLogger.LogArea.INA, "Opening native ad url = " + url);
        Intent intent = new Intent(context, AdLibBrowser.class);
        intent.putExtra("url", url);
        // The caller's task has already recorded the click, so the browser is told not to report
        // another.
        intent.putExtra("send_report_click", false);
        intent.putExtra("ad_type", AdView.AdType.NATIVE_AD.getValue());
        context.startActivity(intent);
    }

    /**
     * Sends a click event for the ad in the cursor to the ad server, along with
     * the best known location
     * @param context   app context
     * @param cursor    reference to a record in the native ad database
     */
    private static void sendAdEvent(Context context, Cursor cursor) {
        // The cursor must be on a queryById row: column 5 network, 6 tracking id, 10 click count.
        Pair<Location, LocationTracker.DataSource> locPair =
                AdManager.getInstance().getBestBestLocationPair();

        AdEventTracker impressionTracker = new AdEventTracker(
                cursor.getString(5),
                AdView.AdType.NATIVE_AD,
                cursor.getString(6));

        // This sends the stored click count plus one, the same value callers pass to
        // setClickCount. A stored 2 is sent as 3.
        impressionTracker.setCount(cursor.getInt(10) + 1); //click count
        impressionTracker.setServerLocation(locPair.first, locPair.second);
        impressionTracker.start();
    }


    /**
     * View that displays the data of a native ad
     */
    public interface NativeAdView {
        /**
         * Sets the title of the ad
         */
        public void setTitle(String title);

        /**
         * Sets the description of the ad
         */
        public void setDescription(String description);

        /**
         * Sets the URL of the image to display
         */
        public void setImageUrl(String imageUrl);

        /**
         * Sets the text of the button that represents the ad's action (call to action)
         */
        public void setActionButtonText(String actionText);

        /**
         * Sets the text of the label for the ad's sponsor if any
         */
        public void setSponsorLabel(String sponsorText);

        /**
         * Sets the width and height of the image to load from corresponding image url
         * within the ad
         */
        public void setImageSize(int width, int height);

        /**
         * Sets the visibility of the text label in the ad for containing the description
         */
        public void setDescriptionVisibility(int visibility);

        /**
         * Sets the visibility of the button the ad uses for its call to action
         */
        public void setActionButtonVisibility(int visibility);

        /**
         * Sets the visibility for the text of the label for the ad's sponsor if any
         */
        public void setSponsorLabelVisibility(int visibility);
    }

    /**
     * Offscreen WebView that loads a network's report page. Once the page has finished loading, it
     * calls the network's recordEvent for an impression (type 1) or a click (type 2).
     */
    static class ReportWebClient extends WebViewClient {
        private String networkName;
        private String htmlContent;
        private String namespace;

        private WebView webView;
        private int reportType = 0;

        /**
         * Creates an instance of a client report based on the specified network name
         * and serialized content to load through the network's js namespace
         *
         * @param content serialized report content
         */
        @SuppressLint("SetJavaScriptEnabled")
        public ReportWebClient(Context context, String networkName, String content) {
            this.networkName = networkName;

            webView = new WebView(context);
            // JavaScript must be on for the report page's own scripts and for the javascript: urls
            // that runJavascript loads.
            webView.getSettings().setJavaScriptEnabled(true);
            // With the cache off, resources the report page requests come from the network, not
            // from an earlier report's cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            // If content is not JSON or lacks a field, the error is only printed and htmlContent
            // and namespace stay null.
            try {
                JSONObject json = new JSONObject(content);

                htmlContent = AdUtils.getString(json, "content");
                namespace = AdUtils.getString(json, "namespace");
            } catch(JSONException ex) {
                ex.printStackTrace();
            } catch(AdNotFilledException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Starts a report with the type (impression or click)
         */
        public void startReport(int reportType) {
            // The type must be stored before the client is attached and loading starts, because
            // onPageFinished reads it.
            this.reportType = reportType;
            webView.setWebViewClient(this);
            webView.loadData(htmlContent, "text/html", "UTF-8");

            //Stop the client after 5 seconds
            webView.postDelayed(new ClientStopRunnable(this), 5000);
        }

        /**
         * A null script is skipped silently.
         */
        private void runJavascript(String js) {
            try {
                if (js != null) {
                    // A javascript: url runs inside the loaded page. The inner try/catch swallows
                    // script errors; the outer catch covers only Java-side exceptions.
                    webView.loadUrl("javascript:try{" + js + "}catch(e){}");
                }
            } catch(Exception ex) {
                AppLogger.getInstance().logError(
                        AppLogger.LogArea.INA,
                        networkName + ": Error executing " + networkName + " js");

                ex.printStackTrace();
            }
        }

        /**
         * Stops the web client by clearing the webview client and stopping the running task
         * immediately
         */
        final void stop() {
            // With the type reset and the client detached, a page that finishes after the
            // five-second stop sends no report.
            reportType = 0;
            webView.setWebViewClient(null);
            webView.stopLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Detaching first makes this a one-shot report. A later page load, or a second finish
            // callback, cannot send the event again.
            webView.setWebViewClient(null);
            String js;

            // Only types 1 and 2 send js. Type 0, which stop() sets, and any other value send
            // nothing. The namespace is prefixed directly with no separator, so "net." yields
            // "net.recordEvent(18)".
            switch (reportType) {
                case 1: // REPORT_TYPE_IMPRESSION
                    js = namespace + "recordEvent(18)";
                    AppLogger.getInstance().log(AppLogger.LogArea.INA,
                            "Sending " + networkName + " unique impression report. " + "Calling " + js);

                    runJavascript(js);
                    break;

                case 2: // REPORT_TYPE_CLICK
                    js = namespace + "recordEvent(8)";
                    AppLogger.getInstance().log(AppLogger.LogArea.INA,
                            "Sending " + networkName + " click report. Calling " + js);

                    runJavascript(js);
                    break;
            }
        }
    }



    /**
     * Restarts the native ad refresh if it is due but neither loading nor scheduled
     */
    static class AdRefreshCheckTask extends AsyncTask<Void, Void, Void> {
        private Context context;

        /**
         * Creates an instance of an asynchronous ad refresh checker
         */
        public AdRefreshCheckTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... args) {
            Cursor cursor = null;
            NativeAdDatabase adDb = NativeAdDatabase.getInstance(context);

            try {
                adDb.acquire();
                cursor = adDb.queryRecent(true);

                if (cursor.moveToNext()) {
                    // Column 1 must be nonzero for any restart check. A zero value, or no row at
                    // all, leaves refreshing untouched.
                    if (cursor.getInt(1) != 0) {
                        // Both columns are milliseconds and are compared with currentTimeMillis. A
                        // row indexed at 1,000,000 with an interval of 30,000 is due from
                        // 1,030,000 on.
                        long refreshTime =
                                cursor.getLong(2) + //indexed timestamp
                                cursor.getLong(3);  //refresh interval

                        //A pending refresh broadcast means the refresh is still scheduled
                        Intent refreshIntent = new Intent("com.galvidex.adlib.REFRESH_NATIVE_AD")
                                .setPackage(context.getPackageName());

                        // All three checks must hold before a restart: the refresh is due, no
                        // native load is running, and no refresh broadcast is pending.
                        // FLAG_NO_CREATE makes getBroadcast return null instead of creating one,
                        // so this intent must match the scheduled one in action, package and
                        // request code 0.
                        if (refreshTime <= System.currentTimeMillis() &&
                                !AdLoader.isLoading(WaterfallType.NATIVE_AD) &&

                                PendingIntent.getBroadcast(
                                        context.getApplicationContext(),
                                        0,
                                        refreshIntent,
                                        PendingIntent.FLAG_NO_CREATE) == null)
                        {

                            AppLogger.getInstance().log(AppLogger.LogArea.INA,
                                    "Native ad refresh is stopped; restarting refresh");

                            AdLoader.load(WaterfallType.NATIVE_AD);
                        }
                    }
                }
            } finally {
                // This runs even if open or the query throws, so the cursor may still be null
                // here.
                DbUtils.closeCursor(cursor);
                DbUtils.releaseSession(adDb);
            }

            return null;
        }
    }



    /**
     * Removes a single native ad record from the database by id
     */
    static class DeleteAdNetworkTask extends AsyncTask<Void, Void, Pair<AdNetworkType, String>> {
        private Context context;
        private long adId;

        /**
         * Creates an instance of an asynchronous ad deleter
         */
        public DeleteAdNetworkTask(Context context, long adId) {
            this.context = context;
            this.adId = adId;
        }

        @Override
        protected Pair<AdNetworkType, String> doInBackground(Void... args) {
            Cursor cursor = null;
            NativeAdDatabase adDb = NativeAdDatabase.getInstance(context);
            Pair<AdNetworkType, String> result = null;

            try {
                adDb.acquire();
                cursor = adDb.queryById(adId);

                // Network and Flurry id are read before the delete, because the row is gone
                // afterwards.
                if (cursor.moveToNext()) {
                    AdNetworkType networkType =
                            AdNetworkType.parseAdNetworkType(cursor.getString(5));

                    String flurryAdId = cursor.getString(6);
                    result = new Pair<AdNetworkType, String>(networkType, flurryAdId);
                }

                // The delete and dispatch run even when no row matched. The result then stays null
                // and nothing follows on the main thread.
                adDb.deleteById(adId);

                //Dispatch the ad refresh event to any event listeners
                RequestService.getInstance().dispatch(1005);
            } finally {
                DbUtils.closeCursor(cursor);
                DbUtils.releaseSession(adDb);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Pair<AdNetworkType, String> result) {
            // This runs on the main thread, where the Flurry cache and loader are touched.
            onFlurryAdDeleted(result);
        }

        protected void onFlurryAdDeleted(Pair<AdNetworkType, String> adData) {
            super.onPostExecute(adData);

            //After an ad is deleted, if this is a Flurry ad, fetch a fresh replacement
            if (adData != null && adData.first != null) {
                // Only Flurry rows need follow-up. For other networks the database delete is all
                // there is.
                switch (adData.first) {
                    case Flurry:
                        AppLogger.getInstance().log(AppLogger.LogArea.INA,
                                "Flurry native ad delete - fetching another ad");

                        //Remove this from the cache and fetch another Flurry ad
                        FlurryAdCache.getInstance().removeAd(adData.second);
                        // A replacement is loaded only after the cached Flurry ad has been
                        // dropped.
                        AdLoader.load(WaterfallType.NATIVE_AD);
                        break;
                }
            }
        }
    }



    /**
     * Removes stale native ad records from the database
     */
    static class DeleteAdRecordTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private long adId;
        private long staleBefore;

        /**
         * Creates an instance of an asynchronous ad deleter task
         * @param context       application context
         * @param adId          id of the ad shown
         * @param staleBefore   bound for the records to delete
         */
        public DeleteAdRecordTask(Context context, long adId, long staleBefore) {
            this.context = context;
            this.adId = adId;
            this.staleBefore = staleBefore;
        }

        @Override
        protected Void doInBackground(Void... args) {
            DbOps.pruneStale(context, staleBefore, adId);
            return null;
        }
    }



    /**
     * Removes native ads of the specified network from the cache
     */
    static class RemoveNetworkAdsTask extends AsyncTask<Void, Void, Integer> {
        private Context context;
        private AdNetworkType networkType;

        /**
         * Creates an instance of an asynchronous task that removes network ads from the cache
         * @param deleteMe  network to remove the ads for
         */
        public RemoveNetworkAdsTask(Context context, AdNetworkType deleteMe) {
            this.context = context;
            networkType = deleteMe;
        }

        @Override
        protected Integer doInBackground(Void... args) {
            return DbOps.removeMatching(context, networkType);
        }

        @Override
        protected void onPostExecute(Integer removed) {
            onAdsRemoved(removed);
        }

        protected void onAdsRemoved(Integer removed) {
            super.onPostExecute(removed);

            // Nothing is cleared or reloaded when no rows were removed.
            if (removed > 0) {
                //Flurry ads were removed - clear the in-memory Flurry cache as well
                if (networkType == AdNetworkType.Flurry) {
                    // The whole Flurry cache is cleared, because every Flurry row went with the
                    // network.
                    FlurryAdCache.getInstance().clearAll();
                }

                //Restart native ad fetching if any ads have been removed
                AdLoader.load(WaterfallType.NATIVE_AD);
            }
        }
    }



    /**
     * Removes native ads stored in the database and in-memory cache
     */
    static class ClearAdsTask extends AsyncTask<Void, Void, Void> {
        private Context context;

        /**
         * Creates an instance of an asynchronous task that removes native ads
         */
        public ClearAdsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... args) {
            DbOps.clearAll(context);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the main thread after the database clear, so the in-memory Flurry cache
            // is emptied only once the rows are gone.
            onAdsCleared(result);
        }

        protected void onAdsCleared(Void result) {
            super.onPostExecute(result);

            //Clear the in-memory cache of Flurry ads
            FlurryAdCache.getInstance().clearAll();
        }
    }



    /**
     * Cleans up the specified advertisement if it is a Flurry ad
     */
    static class HideFlurryAdTask extends AsyncTask<Void, Void, Pair<AdNetworkType, String>> {
        private Context context;
        private long adId;

        /**
         * Creates an instance of an asynchronous ad hider
         */
        public HideFlurryAdTask(Context context, long adId) {
            this.context = context;
            this.adId = adId;
        }

        @Override
        protected Pair<AdNetworkType, String> doInBackground(Void... args) {
            return queryFlurryAd(args);
        }

        @Override
        protected void onPostExecute(Pair<AdNetworkType, String> adData) {
            onHideFlurryResult(adData);
        }

        protected Pair<AdNetworkType, String> queryFlurryAd(Void... args) {
            Cursor cursor = null;
            NativeAdDatabase adDb = NativeAdDatabase.getInstance(context);
            Pair<AdNetworkType, String> adData = null;

            try {
                adDb.acquire();
                cursor = adDb.queryById(adId);

                if (cursor.moveToNext()) {
                    AdNetworkType networkType =
                            AdNetworkType.parseAdNetworkType(cursor.getString(5));
                    String flurryAdId = cursor.getString(6);

                    adData = new Pair<AdNetworkType, String>(networkType, flurryAdId);
                }
            } finally {
                DbUtils.closeCursor(cursor);
                DbUtils.releaseSession(adDb);
            }

            return adData;
        }

        protected void onHideFlurryResult(Pair<AdNetworkType, String> adData) {
            super.onPostExecute(adData);

            // Non-Flurry ads and missing rows leave the tracked ad as it is.
            if (adData != null && adData.first != null ) {
                switch(adData.first) {
                    case Flurry:
                        FlurryAdNative cachedAd = FlurryAdCache.getInstance().getAd(adData.second);

                        if (cachedAd != null) {
                            AppLogger.getInstance().log(AppLogger.LogArea.INA,
                                    "Native ad hide - cached Flurry native ad not found - " +
                                            "removing tracking view");

                            // Detaching the view stops Flurry from tracking impressions through
                            // it.
                            cachedAd.removeTrackingView();
                        }

                        //Make sure the ad isn't being tracked at all
                        FlurryAdCache.getInstance().setTrackedAd((FlurryAdNative)null);

                        break;
                }
            }
        }
    }



    /**
     * Links the cached Flurry native ad with the visual view for the ad, through which
     * Flurry tracks impressions
     */
    static class ShowFlurryAdTask extends AsyncTask<Void, Void, Pair<AdNetworkType, String>> {
        private Context context;
        private View adView;
        private long adId;

        /**
         * Creates an instance of an asynchronous ad show handler
         */
        public ShowFlurryAdTask(Context context, View adView, long adId) {
            this.context = context;
            this.adView = adView;
            this.adId = adId;
        }

        @Override
        protected Pair<AdNetworkType, String> doInBackground(Void... args) {
            return queryAdForShow(args);
        }

        @Override
        protected void onPostExecute(Pair<AdNetworkType, String> adData) {
            onShowAdResult(adData);
        }

        protected Pair<AdNetworkType, String> queryAdForShow(Void... args) {
            Cursor cursor = null;
            NativeAdDatabase adDb = NativeAdDatabase.getInstance(context);
            Pair<AdNetworkType, String> adData = null;

            try {
                adDb.acquire();
                cursor = adDb.queryById(adId);

                if (cursor.moveToNext()) {
                    AdNetworkType networkType =
                            AdNetworkType.parseAdNetworkType(cursor.getString(5));
                    String flurryAdId = cursor.getString(6);

                    adData = new Pair<AdNetworkType, String>(networkType, flurryAdId);
                }
            } finally {
                DbUtils.closeCursor(cursor);
                DbUtils.releaseSession(adDb);
            }

            return adData;
        }

        protected void onShowAdResult(Pair<AdNetworkType, String> adData) {
            super.onPostExecute(adData);

            // Any found row releases the previously tracked ad before the switch. Showing a
            // non-Flurry ad therefore also stops tracking the last Flurry one.
            if (adData != null && adData.first != null) {
                //Only one single ad can be tracked at a time
                FlurryAdCache.getInstance().releaseTrackedAd();

                switch (adData.first) {
                    case Flurry:
                        Pair<AdRequest2, FlurryAdNative> result =
                                FlurryAdCache.getInstance().getPair(adData.second);

                        // The code allows getPair to return null for an uncached id. Both parts
                        // then stay null and isAdValid decides.
                        AdRequest2 response = (result == null) ? null : result.first;
                        FlurryAdNative ad = (result == null) ? null : result.second;

                        //Associate the loaded ad with the ad view
                        if (FlurryAdCache.isAdValid(ad)) {
                            AppLogger.getInstance().log(AppLogger.LogArea.INA,
                                    "Native ad show - valid Flurry native ad found - " +
                                            "setting tracking view");

                            ad.setTrackingView(adView);

                            if (response != null) {
                                // This tags the network response with the local row id.
                                response.setPayload(adId);
                            }

                            //Keep a handle to the tracked ad so the tracking view can be removed later
                            FlurryAdCache.getInstance().setTrackedAd(ad);
                        } else {
                            // An uncached or invalid ad loses its row. deleteNativeAd then drops
                            // the ad from the Flurry cache and loads a replacement.
                            AppLogger.getInstance().log(AppLogger.LogArea.INA,
                                    "Native ad show - Flurry native ad not found or invalid - " +
                                            "removing ad");

                            //Remove this ad from the database
                            NativeAdHelper.deleteNativeAd(context, adId);
                        }
                        break;
                }
            }
        }
    }



    /**
     * Asynchronously records the display of a native ad found by the internal (local) id
     * and returns its network type and serialized report
     */
    static class LoadNativeAdTask extends AsyncTask<Void, Void, Pair<String, String>> {
        private Context context;
        private long adId;
        /**
         * This field is written in doInBackground and read in onPostExecute. AsyncTask makes
         * fields written in the background visible to onPostExecute.
         */
        private boolean firstImpression;

        /**
         * Creates an instance of an asynchronous native ad loader task
         * @param context   application context
         * @param adId      id of the ad to display
         */
        public LoadNativeAdTask(Context context, long adId) {
            this.context = context;
            this.adId = adId;
        }

        @Override
        protected Pair<String, String> doInBackground(Void[] args) {
            return loadAndDisplayAd(args);
        }

        @Override
        protected void onPostExecute(Pair<String, String> data) {
            onAdLoaded(data);
        }

        protected Pair<String, String> loadAndDisplayAd(Void... args) {
            Cursor cursor = null;
            NativeAdDatabase adDb = NativeAdDatabase.getInstance(context);
            Pair<String, String> adData = null;

            try {
                adDb.acquire();
                cursor = adDb.queryById(adId);

                if (cursor.moveToNext()) {
                    // This cursor uses the queryById layout: 2 image url, 3 landing url, 5
                    // network, 6 tracking id, 7 display time, 8 visible flag, 9 impressions, 11
                    // report, 12 failure number, 13 latency, 14 first-impression report.
                    String networkName = cursor.getString(5); // Adnetwork type

                    adData = new Pair<String, String>(networkName, cursor.getString(11)); // serialized report

                    String imageUrl = cursor.getString(2); //image url
                    String landingUrl = cursor.getString(3); //landing url
                    String serializedReport = "";

                    // The stored count plus one is both written back and sent, so a stored 4
                    // becomes 5 in the database and in the request.
                    int impressionCount = cursor.getInt(9) + 1;  //impression count
                    int displayTime = cursor.getInt(7);

                    Assertions.check(BuildFlags.DEBUG_MODE && displayTime > 0,
                            "midDisplayTime should be > 0");

                    //Increase the impression count by one
                    adDb.setImpressionCount(adId, impressionCount);

                    //First display of this ad
                    if (cursor.getInt(8) == 0) {
                        // Column 8 is zero only before the ad's first display. setVisible below
                        // changes it, so this block runs once per ad.
                        AdHistoryManager.getInstance().add(
                                new CachedAd(
                                        AdView.AdType.NATIVE_AD.getValue(),
                                        networkName,
                                        System.currentTimeMillis()));

                        // The landing url is tracked only on first display. Column 2 below is
                        // tracked on every display.
                        AdUtils.trackUrl(landingUrl, AdView.AdType.NATIVE_AD);

                        //Remove all of the other ads that aren't this one
                        adDb.deleteOthers(adId);
                        // Marking the row visible keeps later displays of the same ad out of this
                        // first-display block.
                        adDb.setVisible(adId, true);

                        //Schedule the next ad after the display time
                        AdLoader.runFallbackChain(context, WaterfallType.NATIVE_AD, displayTime);

                        // The column 14 report goes out with the first impression only. Later
                        // impressions send the empty string set above.
                        serializedReport = cursor.getString(14);
                        firstImpression = true;
                    }

                    AdUtils.trackUrl(imageUrl, AdView.AdType.NATIVE_AD);

                    //Send the impression to the ad server along with the best known location
                    Pair<Location, LocationTracker.DataSource> locPair =
                            AdManager.getInstance().getBestBestLocationPair();

                    ImpressionRequest impressionTracker = new ImpressionRequest(
                            cursor.getString(5),                 // Adnetwork type
                            AdView.AdType.NATIVE_AD,             // ad type
                            cursor.getString(6),                 // tracking id
                            serializedReport);                   // serialized report

                    impressionTracker.setUnfilled(
                            AdPreferences.getInstance().getUnfillAdList(WaterfallType.NATIVE_AD));
                    impressionTracker.setLocation(locPair.first, locPair.second);
                    impressionTracker.setCount(impressionCount);
                    impressionTracker.setWfFailed(false);
                    impressionTracker.setWfFailedNum(cursor.getInt(12));
                    impressionTracker.setWfLatency(cursor.getInt(13));       //latency
                    impressionTracker.setWfDisplayTime(cursor.getInt(7));    //display time
                    impressionTracker.start();
                }
            } finally {
                DbUtils.closeCursor(cursor);
                DbUtils.releaseSession(adDb);
            }

            return adData;
        }

        protected void onAdLoaded(Pair<String, String> adData) {
            super.onPostExecute(adData);

            if (adData != null) {
                String network = adData.first; //network type
                String report = adData.second; //serialized report

                //Send the InMobi impression report through the report WebView if this is
                //the first impression
                if ((network.equalsIgnoreCase(AdNetworkType.InMobiAction.getType()) ||
                     network.equalsIgnoreCase(AdNetworkType.InMobiStory.getType())) &&
                        firstImpression)
                {
                    // InMobi impressions go through the report WebView only on first display,
                    // because firstImpression stays false for repeat displays.
                    new ReportWebClient(context, network, report)
                            .startReport(1);
                }
            }

            //Restart refreshing again if this is still possible
            if (AdPreferences.getInstance().getConnectParams() != null &&
                    AdPreferences.getInstance().shouldRefreshAd(WaterfallType.NATIVE_AD))
            {
                // This step runs even when no row was found. The flag is cleared right after
                // loading, so the restart happens once until something sets the flag again.
                AdLoader.load(WaterfallType.NATIVE_AD);
                AdPreferences.getInstance().setShouldRefreshAd(WaterfallType.NATIVE_AD, false);
            }
        }
    }



    /**
     * Manages an asynchronous click event update for the database
     */
    static class RecordAdClickTask extends AsyncTask<Void, Void, Pair<String, String>> {
        private Context context;
        private long adId;

        /**
         * Creates an instance of an asynchronous ad click updater
         * @param adId      internal id of the ad
         */
        public RecordAdClickTask(Context context, long adId) {
            this.adId = adId;
            this.context = context;
        }

        @Override
        protected Pair<String, String> doInBackground(Void... args) {
            return recordClickInBackground(args);
        }

        @Override
        protected void onPostExecute(Pair<String, String> data) {
            onClickRecorded(data);
        }

        protected Pair<String, String> recordClickInBackground(Void... args) {
            Cursor cursor = null;
            NativeAdDatabase adDb = NativeAdDatabase.getInstance(context);
            Pair<String, String> adData = null;

            try {
                adDb.acquire();
                cursor = adDb.queryById(adId);

                if (cursor.moveToNext()) {
                    //Store the report and network type to report the click afterwards
                    String networkName = cursor.getString(5);
                    String report = cursor.getString(11);

                    adData = new Pair<String, String>(networkName, report);

                    //Update the clicks
                    adDb.setClickCount(adId, cursor.getInt(10) + 1);

                    //Send the click event to the server
                    sendAdEvent(context, cursor);
                }
            } finally {
                DbUtils.closeCursor(cursor);
                DbUtils.releaseSession(adDb);
            }

            return adData;
        }

        protected void onClickRecorded(Pair<String, String> data) {
            super.onPostExecute(data);

            if (data != null) {
                String network = data.first;
                String report = data.second;

                // Send the InMobi Story click report through the report WebView
                if (network.equalsIgnoreCase(AdNetworkType.InMobiStory.getType())) {
                    // Only InMobi Story clicks are reported here. InMobi Action clicks are
                    // reported by RecordAdImpressionTask, which handleAdClick runs.
                    new ReportWebClient(context, network, report)
                            .startReport(2);
                }
            }
        }
    }



    /**
     * Records a click on a native ad in the database and fires off its trackers
     */
    static class RecordAdImpressionTask extends AsyncTask<Void, Void, Pair<String, String>> {
        private Context context;
        private long adId;

        /**
         * Creates an instance of an asynchronous ad click updater
         * @param adId      internal id of the ad
         */
        public RecordAdImpressionTask(Context context, long adId) {
            this.adId = adId;
            this.context = context;
        }

        @Override
        protected Pair<String, String> doInBackground(Void... args) {
            return recordImpressionInBackground(args);
        }

        @Override
        protected void onPostExecute(Pair<String, String> data) {
            onImpressionRecorded(data);
        }

        protected Pair<String, String> recordImpressionInBackground(Void... args) {
            Cursor cursor = null;
            NativeAdDatabase adDb = NativeAdDatabase.getInstance(context);
            Pair<String, String> adData = null;

            try {
                adDb.acquire();
                cursor = adDb.queryById(adId);

                if (cursor.moveToNext()) {
                    //Store the report and network type to report the click afterwards
                    String networkName = cursor.getString(5);
                    String report = cursor.getString(11);

                    adData = new Pair<String, String>(networkName, report);

                    // This url is tracked on every click, independent of the count update below.
                    AdUtils.trackUrl(cursor.getString(4), AdView.AdType.NATIVE_AD);

                    //Update the clicks only if there is a click url or this is a Flurry ad
                    if (!TextUtils.isEmpty(cursor.getString(1)) ||
                            AdNetworkType.parseAdNetworkType(networkName) == AdNetworkType.Flurry)
                    {
                        // The click count and server event are sent only when column 1 is
                        // non-empty or the network parses as Flurry. Column 4 above is tracked
                        // either way.
                        adDb.setClickCount(adId, cursor.getInt(10) + 1);

                        // sendAdEvent reads this same cursor, so the cursor must still be on the
                        // row.
                        sendAdEvent(context, cursor);
                    }

                    //Log the click
                    AnalyticsLogger.logAdClick(context, AdView.AdType.NATIVE_AD);
                }
            } finally {
                DbUtils.closeCursor(cursor);
                DbUtils.releaseSession(adDb);
            }

            return adData;
        }

        protected void onImpressionRecorded(Pair<String, String> data) {
            super.onPostExecute(data);

            if (data != null) {
                String network = data.first;
                String report = data.second;

                // Send the InMobi Action click report through the report WebView
                if (network.equalsIgnoreCase(AdNetworkType.InMobiAction.getType())) {
                    // Only InMobi Action clicks are reported here. InMobi Story clicks are
                    // reported by RecordAdClickTask, which openAdFromCursor runs.
                    new ReportWebClient(context, network, report)
                            .startReport(2);
                }
            }
        }
    }



    /**
     * Manages an asynchronous retrieval of an ad's click url and landing page url
     */
    static class OpenAdUrlTask extends AsyncTask<Void, Void, String[]> {
        private Context context;
        private long adId;

        /**
         * Creates an instance of an asynchronous ad url loader task
         * @param context   application context
         * @param adId      id of the ad url to open
         */
        public OpenAdUrlTask(Context context, long adId) {
            this.context = context;
            this.adId = adId;
        }

        @Override
        protected String[] doInBackground(Void[] args) {
            return queryAdUrls(args);
        }

        @Override
        protected void onPostExecute(String[] urls) {
            onAdUrlsLoaded(urls);
        }

        protected String[] queryAdUrls(Void... args) {
            String clickUrl = null;
            String landingUrl = null;
            String clickDestinationDomain = null;
            Cursor cursor = null;
            NativeAdDatabase adDb = NativeAdDatabase.getInstance(context);

            try {
                adDb.acquire();
                // This query uses the metadata layout: 1 click url, 2 landing url, 3 click
                // destination domain.
                cursor = adDb.queryMetadataById(adId);

                if (cursor.moveToNext()) {
                    clickUrl = cursor.getString(1);
                    landingUrl = cursor.getString(2);
                    clickDestinationDomain = cursor.getString(3);

                    // The array length tells onAdUrlsLoaded which url it got. One element means a
                    // click url; two mean a landing url and domain. The result is null when no row
                    // matched or both urls are empty.
                    if (!TextUtils.isEmpty(clickUrl)) {
                        return new String[] { clickUrl };
                    } else {
                        //Attempt to use the landing page url if possible
                        if (!TextUtils.isEmpty(landingUrl)) {
                            // The domain may be null or empty and is passed on unchanged.
                            return new String[] { landingUrl, clickDestinationDomain };
                        }
                    }
                }
            } finally {
                DbUtils.closeCursor(cursor);
                DbUtils.releaseSession(adDb);
            }

            return null;
        }

        protected void onAdUrlsLoaded(String[] urls) {
            super.onPostExecute(urls);

            if (urls == null) {
                return;
            }

            if (urls.length == 1) {
                String clickUrl = urls[0];

                // canOpen with the ad manager is tried only if the plain check fails. Either one
                // returning true counts as already opened.
                if (AdUtils.canOpen(context, clickUrl) ||
                        AdUtils.canOpen(context, AdManager.getInstance(), clickUrl))
                {
                    //The url has already been opened
                } else {
                    //Otherwise open the url in the browser
                    NativeAdHelper.openInBrowser(context, clickUrl);
                }
            } else {
                //Landing page url along with its click destination domain
                NativeAdHelper.openInBrowser(context, urls[0]);
            }
        }
    }
}
