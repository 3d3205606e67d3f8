/*
 * Runs on the loader's handler after MRAID HTML is built. It loads the page as MRAID only if the
 * full-screen queue is still active; otherwise the result is dropped.
 */
package app.ads;

class HtmlContentPoster implements Runnable {
	final BaseAdLoader.CachedContentThread loader;
	final String html;
	final BaseAdLoader adLoader;
	HtmlContentPoster(BaseAdLoader adLoader, BaseAdLoader.CachedContentThread loader, String html) {
		this.adLoader = adLoader;
		this.loader = loader;
		this.html = html;
	}
	@Override
	public void run() {
		if (FullScreenAdManager.getInstance().hasActiveQueue()) {
			adLoader.loadHtml(html, true);
		}
	}
}
