/*
 * Mutable, serializable record of one ad click, identified by the network name and ad id given to
 * the constructor. It stores click and final URLs, where the user went on leaving the app,
 * landing-page error details, a displayed flag and several long timings. Accessors read and write
 * fields directly, with no validation or copying.
 */
package app.ads;

import java.io.Serializable;

public class AdClickRecord implements Serializable{
	private String clickUrl;
	private String finalUrl;
	private String leaveAppDestination;
	private String landingErrorDomain;
	private String landingErrorStr;
	private AdNetwork ad;
	private boolean isClickReport;
	private boolean leaveApp;
	private boolean landingDisplayed;
	/**
	 * Defaults to 0 until set, so a record with no landing error reads the same as one whose error
	 * code was set to 0.
	 */
	private int landingErrorCode;
	/**
	 * The three longs are stored exactly as passed; nothing here fixes their unit or reference
	 * point, and each reads 0 until its setter runs.
	 */
	private long closeLatency;
	private long landingLatency;
	private long enterAdLibBrowser;
	private String adn;
	private String adId;

	/**
	 * Only adn and adId are set here; URLs and error strings start null, flags false and numbers
	 * 0.
	 */
	public AdClickRecord(String adn, String adId) {
		super();
		this.adn = adn;
		this.adId = adId;
	}
	
	public String getClickUrl() {
		return clickUrl;
	}
	
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	
	public String getFinalUrl() {
		return finalUrl;
	}
	
	public void setFinalUrl(String finalUrl) {
		this.finalUrl = finalUrl;
	}
	
	public String getLeaveAppDestination() {
		return leaveAppDestination;
	}
	
	public void setLeaveAppDestination(String leaveAppDestination) {
		this.leaveAppDestination = leaveAppDestination;
	}
	
	public String getLandingErrorDomain() {
		return landingErrorDomain;
	}
	
	public void setLandingErrorDomain(String landingErrorDomain) {
		this.landingErrorDomain = landingErrorDomain;
	}
	
	public int getLandingErrorCode() {
		return landingErrorCode;
	}
	
	public void setLandingErrorCode(int landingErrorCode) {
		this.landingErrorCode = landingErrorCode;
	}

	public String getLandingErrorStr() {
		return landingErrorStr;
	}

	public void setLandingErrorStr(String landingErrorStr) {
		this.landingErrorStr = landingErrorStr;
	}

	public boolean isLeaveApp() {
		return leaveApp;
	}
	public void setLeaveApp(boolean leaveApp) {
		this.leaveApp = leaveApp;
	}
	
	public boolean isLandingDisplayed() {
		return landingDisplayed;
	}
	
	public void setLandingDisplayed(boolean landingDisplayed) {
		this.landingDisplayed = landingDisplayed;
	}
	
	public long getCloseLatency() {
		return closeLatency;
	}
	
	public void setCloseLatency(long closeLatency) {
		this.closeLatency = closeLatency;
	}
	
	public long getLandingLatency() {
		return landingLatency;
	}
	
	public void setLandingLatency(long landingLatency) {
		this.landingLatency = landingLatency;
	}
	
	public long getEnterAdLibBrowser() {
		return enterAdLibBrowser;
	}
	
	public void setEnterAdLibBrowser(long enterAdLibBrowser) {
		this.enterAdLibBrowser = enterAdLibBrowser;
	}
	
	public String getAdn() {
		return adn;
	}

	public void setAdn(String adn) {
		this.adn = adn;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}
	
	public boolean isClickReport() {
		return isClickReport;
	}

	public void setClickReport(boolean isClickReport) {
		this.isClickReport = isClickReport;
	}
}
