/*
 * Loads one full-screen ad and presents it, either as VAST video or as an HTML or MRAID page in a
 * WebView. loadAd either starts a parse of a cached VAST ad or submits a subclass-built request.
 * The response comes back through handleMessage2 and is handled on this loader's handler thread.
 * VAST XML and MRAID HTML are prepared on worker threads that post VastStarter or
 * HtmlContentPoster back to the same handler. Loaded HTML pages report their body through the
 * ContentChecker bridge, which posts FullScreenStarter. The listener must be set before loadAd,
 * because results call it without a null check.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ads.AppLogger.LogArea;

import com.galvidex.adlib.ui.AdView;

import java.io.File;
import java.util.Random;

/**
 * Loads a full-screen ad and presents it.
 * Subclasses create the request.
 */
public abstract class BaseAdLoader implements Handler.Callback, AdHolder, MessageHandler {
	/**
	 * Keeps tracks of the ad network and config.
	 * Non-null.
	 */
	protected AdNetwork config;
	/**
	 * Keeps references to the calling context.
	 * Non-null.
	 */
	protected Context context;
	/**
	 * Delivers results from background threads back to this loader's thread.
	 * Non-null.
	 */
	protected Handler handler;
	/**
	 * Listener notified when the loading state changes.
	 */
	AdEventListener listener;
	/**
	 * Prepares MRAID content before it is loaded.
	 */
	private MraidHtmlBuilder cache;
	/**
	 * Returns the ad network and config.
	 *
	 * @return non-null ad network.
	 */
	@Override
	public AdNetwork getAd() {
		return config;
	}
	/**
	 * Basic constructor.
	 *
	 * @param context non-null context from the calling activity.
	 * @param config  non-null ad network ad config.
	 */
	public BaseAdLoader(Context context, AdNetwork config) {
		this.config  = config;
		// Handler(this) binds to the calling thread's looper, so the constructor must run on a
		// looper thread; every posted result runs there.
		this.handler = new Handler(this);
		this.context = context;
		this.cache   = new MraidHtmlBuilder(context);
	}
	/**
	 * Starts the load.  If there is a cached VAST ad,
	 * skips right to showing it.  Otherwise hits the server.
	 */
	public void loadAd() {
		// A VAST config with an extra holds a Pair of the cached file and its CachedVast. The
		// server request is skipped, and the parse thread reports success without parsing.
		if (config.isVast() && config.getExtra() != null) {
			AppLogger.getInstance().logDebug(AdView.AdType.FULL_SCREEN, "Showing cached vast ad");
			Pair<File, CachedVast> info = (Pair<File, CachedVast>) config.getExtra();
			VastParseThread parseThread = new VastParseThread(config, info.first,
					info.second.getXmlResponse());
			parseThread.start();
		} else {
			AdRequest4 request = createRequest();
			applyTargeting(request).submitTo(this);
		}
	}
	public void setListener(AdEventListener listener) {
		this.listener = listener;
	}
	/**
	 * Creates the request payload.
	 *
	 * @return non-null request with configuration data.
	 */
	abstract protected AdRequest4 createRequest();
	/**
	 * Fills targeting fields, where -1 marks an unknown age or gender and that field is skipped.
	 * The zip code is sent only for US devices with a non-empty zip. AiMatch requests build their
	 * URL last, after every field is set, so that step must stay at the end.
	 */
	protected AdRequest4 applyTargeting(AdRequest4 request) {
		Account2 account = AdManager.getInstance().getAppConfig().getAccount();
		Location location = AdManager.getInstance().getLocation();
		if (account.getAge() != -1) {
			request.setAge(account.getAge());
		}
		if (account.getGender() != -1) {
			request.setGender(account.getGender());
		}
		if (location != null) {
			request.setLocation(location);
		}
		if (!TextUtils.isEmpty(account.getZipCode()) && AdManager.getInstance().getCountryIso2().equals(CountryCodes.countryUs)) {
			request.setZip(account.getZipCode());
		}
		request.setListener(AdView.AdType.FULL_SCREEN);
		if (request instanceof AiMatchAdRequest) {
			AiMatchAdRequest aiMatch = (AiMatchAdRequest) request;
			aiMatch.buildUrl();
		}
		return request;
	}
	@Override
	public void handleMessage2(Request2 message, Message msg) {
		// The copy is queued so handleMessage runs on the handler's thread rather than the
		// sender's.
		Message copy = Message.obtain(msg);
		handler.sendMessage(copy);
	}
	@Override
	public boolean handleMessage(Message msg) {
		// Returns true in every case so the message counts as handled. Plain HTML is loaded only
		// while the full-screen queue is active. VAST and MRAID bodies go to worker threads first.
		if (MessageLabels.isError(msg)) {
			listener.onAdLoadFailed(this, "load failed");
		} else {
			listener.logAdLoaded(this, "load finish");
			// Get the AdResponse object from the message
			AdResponse response = (AdResponse) msg.obj;
			if (config.isVast()) {
				VastParseThread thread = new VastParseThread(this.getAd(), null, response.getBody());
				thread.start();
			} else if (response.isMraid()) {
				CachedContentThread thread = new CachedContentThread(response.getBody(), getAd());
				thread.start();
			} else if (FullScreenAdManager.getInstance().hasActiveQueue()) {
				loadHtml(response.getBody(), false);
			}
		}
		return true;
	}
	protected void loadHtml(String htm, boolean isMraid) {
		WebView webView = new WebView(context);
		// The random id is later sent to the page as the MRAID view id in configureWebView.
		webView.setId(new Random().nextInt());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new FullScreenWebViewClient(isMraid));
		// This bridge receives the page body from the script run in onPageFinished.
		webView.addJavascriptInterface(new ContentCheckerBridge(context, webView, isMraid), "ContentChecker");
		if (isMraid) {
			webView.addJavascriptInterface(MraidBridge.getInstance(), "Android");
		}
		webView.loadDataWithBaseURL(null, htm, "text/html", "UTF-8", null);
	}
	class FullScreenWebViewClient extends WebViewClient {
		private boolean checkContent;

		public FullScreenWebViewClient(boolean checkContent) {
			this.checkContent = checkContent;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			AppLogger.getInstance().logInfo(LogArea.FULLSCREEN, "FSA Starting to load full screen ad");
		}
		@Override
		public void onPageFinished(WebView vw, String url) {
			super.onPageFinished(vw, url);
			AppLogger.getInstance().logInfo(LogArea.FULLSCREEN, "FSA Finished full screen ad loading");
			// Sends the body HTML to ContentCheckerBridge.setBodyContent, which decides whether
			// the ad is shown.
			vw.loadUrl("javascript:window.ContentChecker.setBodyContent(document.getElementsByTagName('BODY')[0].innerHTML);");
			// The flag is the isMraid value, so only MRAID pages get screen size, feature support
			// and the viewableChange, stateChange and ready callbacks.
			if (checkContent) {
				BaseAdLoader.this.configureWebView(vw);
			}
		}
	}
	private void configureWebView(WebView vw) {
		// Max size and screen size are both the full screen rectangle. SMS and tel support follow
		// the telephony feature, and calendar support follows the API level 14 check.
		boolean telephony = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		Rect r = AdUtils.getScreenRect(context);
		MraidBridge2.getInstance().setMaxSize(vw, r.width(), r.height());
		MraidBridge2.getInstance().setScreenSize(vw, r.width(), r.height());
		MraidBridge2.getInstance().setViewId(vw, vw.getId() + "");
		MraidBridge2.getInstance().setSupportsSms(vw, telephony);
		MraidBridge2.getInstance().setSupportsTel(vw, telephony);
		MraidBridge2.getInstance().setSupportsCalendar(vw, Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
		MraidBridge2.getInstance().injectCallbacks(vw, "viewableChange", "YES");
		MraidBridge2.getInstance().injectCallbacks(vw, "stateChange", "default");
		MraidBridge2.getInstance().injectCallbacks(vw, "ready");
		MraidBridge2.getInstance().sendMraidProperties(vw);
	}
	/**
	 * One bridge exists per WebView; its presented flag is set once FullScreenStarter launches the
	 * activity.
	 */
	public class ContentCheckerBridge {
		Context context;
		WebView view;
		boolean presented;
		boolean isMraid;
		public ContentCheckerBridge(Context context, WebView view, boolean isMraid) {
			this.context = context;
			this.isMraid = isMraid;
			this.view = view;
		}
		@JavascriptInterface
		public void setBodyContent(String body) {
			// JavaScript interface methods are called off the main thread, so the result is posted
			// to the handler. A body of only whitespace counts as no content.
			boolean isValid = !TextUtils.isEmpty(body.trim());
			handler.post(new FullScreenStarter(BaseAdLoader.this, this, isValid, body));
		}
	}
	/**
	 * Parses VAST XML off the main thread and posts a VastStarter with the result. When a cached
	 * file is given, parsing is skipped and the result is treated as success.
	 */
	class VastParseThread extends Thread {
		AdNetwork config;
		File file;
		String content;
		public VastParseThread(AdNetwork networkConfig, File f, String cnt) {
			this.config = networkConfig;
			this.file = f;
			this.content = cnt;
		}
		@Override
		public void run() {
			BestMediaFileChooser mediaFileChooser = new BestMediaFileChooser(context);
			VastParser parser = new VastParser(mediaFileChooser);
			VastError result = file == null ? parser.parse(content) : VastError.ERROR_NONE;
			VastAd vah = parser.getAd();
			handler.post(new VastStarter(BaseAdLoader.this, this, result, vah));
		}
	}
	/**
	 * Builds the MRAID page with the shared MraidHtmlBuilder off the main thread, then posts
	 * HtmlContentPoster to load it.
	 */
	class CachedContentThread extends Thread {
		private String response;
		private AdNetwork config;
		public CachedContentThread(String response, AdNetwork config) {
			this.response = response;
			this.config = config;
		}
		@Override
		public void run() {
			String html = cache.buildHtml(response, config);
			handler.post(new HtmlContentPoster(BaseAdLoader.this, this, html));
		}
	}
}
