/*
 * Decides whether ads may load by comparing server rules from AdManager.getServerAds with rows
 * counted through AdHistoryManager. Each public check wraps one of three Request2 tasks (codes
 * 2079 to 2081) and submits it to the given MessageHandler, and the task's execute leaves its
 * verdict in msg.obj. A rule applies to a screen when its allowed list holds that name or "all".
 * getTimeoutMillis serves as the maximum row count and getTtlMillis as the look-back window in
 * milliseconds, and buildWhereClause combines both.
 */
package app.ads;

import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.galvidex.adlib.ui.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdLimitManager {
	
	/**
	 * 259200000 = 3 × 24 × 60 × 60 × 1000 milliseconds.
	 */
	private long periodMillis = 259200000; // 3 days
	private static AdLimitManager instance = null;
	
	public static AdLimitManager getInstance(){
		if (instance == null) 
			instance = new AdLimitManager(); 
		return instance;
	}
	
	public void checkScreenLimit(MessageHandler handler, String scrName){
		new CheckScreenLimitTask(scrName).submitTo(handler);
	}
	
	public void checkScreenLimit(MessageHandler handler, String scrName, AdView.AdEvent adEvent){
		new CheckScreenLimitTask(scrName, adEvent).submitTo(handler);
	}
	
	public void checkAdNetworkLimit(MessageHandler handler, AdNetwork adNetwork, String scrName) {
		new CheckAdNetworkLimitTask(scrName, adNetwork.getNetworkName(), adNetwork).submitTo(handler);
	}
	
	public void createAdNetworkLimit(MessageHandler handler, String scrName) {
		new CreateAdNetworkLimitTask(scrName).submitTo(handler);
	}
	
	/**
	 * Treats the history row with id 1 as the first entry; once its timestamp is more than
	 * periodMillis old, reset clears all history, not only old rows. With no row 1, nothing
	 * happens.
	 */
	public void clearExpiredRecords(){		
		List<CachedAd> fdas = AdHistoryManager.getInstance().query("id = 1");
		if( fdas.size() > 0 && System.currentTimeMillis() - fdas.get(0).getTimestamp() > periodMillis){
			AppLogger.getInstance().logInfo(AppLogger.LogArea.BASIC, "3 days have passed since first data registration, the adlib table will be cleared.");
			AdHistoryManager.getInstance().reset();			
		}
	}
	
	/**
	 * Among rules that deny this exact network on this screen, keeps the one with the smallest
	 * maximum (ties keep the earlier rule, as the comparison is strict). It then counts this
	 * network's rows on that rule's screens within its window and blocks at or above the maximum.
	 */
	public static class CheckAdNetworkLimitTask extends Request2{
		
		private String scrName;
		private String adn;
		private Object adView;
		
		public CheckAdNetworkLimitTask(String scrName, String adn, Object adView) {
			super(2079);
			this.scrName = scrName;
			this.adn = adn;
			this.adView = adView;
		}
		
		@Override
		protected void execute(Message msg) {
			boolean invalidAdn = false;
			FetchConfig config = null;
			
			List<FetchConfig> fetchConfigs = AdManager.getInstance().getServerAds();
			if(fetchConfigs != null) {
				for(FetchConfig elem : fetchConfigs) {
					if(elem.getDenied().contains(adn) && (elem.getAllowed().contains(scrName) || elem.getAllowed().contains("all"))){
						//search for the most restrictive rule
						if(config == null || config.getTimeoutMillis() > elem.getTimeoutMillis()){
							config = elem;
						}
					}
				}
				if(config != null){
					// Example: a rule with maximum 5 and 4 matching rows leaves the ad allowed; a
					// fifth recorded row makes the next check block it.
					long count = AdHistoryManager.getInstance().query("adn='" + escapeQuotes(adn) + "' AND (" + buildWhereClause(config) + ")").size();	
					
					if(count >= config.getTimeoutMillis()){
						invalidAdn = true;
						
						AppLogger.getInstance().logInfo(AppLogger.LogArea.BASIC,
								String.format("Limit reached when trying to load ad from  %s for screenName %s. NOT loading ad. Limit is: [AdNetwork: %s,  Max: %d, Period: %d, ScreenNames: %s]",
								adn, scrName, adn, config.getTimeoutMillis(), config.getTtlMillis(), config.getAllowed()));
					}
				}
			}

			// msg.obj is always a Pair whose first value is false when there are no rules or no
			// match; checkAdNetworkLimit passes the AdNetwork itself as the second value.
			msg.obj = new Pair<Boolean, Object>(invalidAdn, adView);
		}
		
	}
	
	/**
	 * Only rules whose denied list contains "all" count here, and every history row on the rule's
	 * screens inside its window is counted, with no network filter.
	 */
	public static class CheckScreenLimitTask extends Request2{
		private AdView.AdEvent adEvent = null;
		private String scrName;
		
		public CheckScreenLimitTask(String scrName) {
			super(2080);
			this.scrName = scrName;
		}
		
		public CheckScreenLimitTask(String scrName, AdView.AdEvent adEvent) {
			this(scrName);
			this.adEvent = adEvent; 
		}
		@Override
		protected void execute(Message msg) {
			boolean invalidScreen = false;
			List<FetchConfig> fetchConfigs = AdManager.getInstance().getServerAds();
			FetchConfig resultScreen = null;

			if(fetchConfigs != null) {
				for(FetchConfig elem : fetchConfigs) {
					boolean needFix = elem.getDenied().contains("all") && elem.getAllowed().contains("all");
					if((elem.getAllowed().contains(scrName) || elem.getAllowed().contains("all"))){
						if( elem.getDenied().contains("all") && (resultScreen == null || resultScreen.getTimeoutMillis() > elem.getTimeoutMillis()) ){ //search for the most restrictive rule
							resultScreen = elem;
							// A chosen rule with "all" in both lists has its allowed list replaced
							// in place by one holding only "all", so the config object returned by
							// getServerAds loses any screen names listed beside it.
							if(needFix){
								List<String> allAdNets = new ArrayList<String>();
								allAdNets.add("all");
								elem.setAllowed(allAdNets);
							}
						}
					}
				}
				
				if(resultScreen != null){					
					List<CachedAd> list = AdHistoryManager.getInstance().query(buildWhereClause(resultScreen));
					
					AppLogger.getInstance().logInfo(AppLogger.LogArea.BASIC, "Screen = " + resultScreen.getAllowed() + "; Adn = all ; Count = " + list.size() 
							+ " ; Max = " + resultScreen.getTimeoutMillis() + " ; Period = " + resultScreen.getTtlMillis());
	
					if(list.size() >= resultScreen.getTimeoutMillis()){
						AppLogger.getInstance().logInfo(AppLogger.LogArea.BASIC, "Screen limit reached,get ad request will not be made.");
						invalidScreen = true;
					}
				}
			}
			// The one-argument form yields a bare Boolean and the event form a Pair of event and
			// verdict, so the receiver must expect the matching shape.
			if(adEvent == null){
				msg.obj = invalidScreen;
			}else{
				msg.obj = new Pair<AdView.AdEvent, Boolean>(adEvent, invalidScreen);
			}
		}
		
		
	}
		
	/**
	 * Unlike the single-network check, every applicable rule is tested on its own, so a network
	 * reaching any one rule's maximum lands in the set. Repeats collapse in the HashSet, and an
	 * empty set means nothing is blocked.
	 */
	public static class CreateAdNetworkLimitTask extends Request2{
		
		private String scrName;
		
		public CreateAdNetworkLimitTask(String scrName) {
			super(2081);
			this.scrName = scrName;
		}
		
		@Override
		protected void execute(Message msg) {
			Set<String> invalidAdns = new HashSet<String>();
			
			List<FetchConfig> fetchConfigs = AdManager.getInstance().getServerAds();
			if(fetchConfigs != null) {
				for(FetchConfig elem : fetchConfigs) {
					for(String adn : elem.getDenied()){
						if(!adn.equals("all") && (elem.getAllowed().contains(scrName) || elem.getAllowed().contains("all"))){
							List<CachedAd> list = AdHistoryManager.getInstance().query("adn='" + escapeQuotes(adn) + "' AND (" + buildWhereClause(elem) + ")");
							
							AppLogger.getInstance().logInfo(AppLogger.LogArea.BASIC, "Screen = " + elem.getAllowed() + "; Adn = " + adn + " ; Count = " + list.size() 
									+ " ; Max = " + elem.getTimeoutMillis() + "; Period = " + elem.getTtlMillis());
							
							if(list.size() >= elem.getTimeoutMillis()){									
								invalidAdns.add(adn);
							}
						}
					}
				}
			}
			msg.obj = invalidAdns;
		}
		
	}
	
	/**
	 * For allowed [home], window 3600000 and current time 10000000 this yields (screen = 'home')
	 * AND timestamp >6400000, and "all" expands to the five AdView.AdType values. The list must be
	 * non-empty, since the opening parenthesis comes from its first entry.
	 */
	private static String buildWhereClause(FetchConfig fetch){
		StringBuffer buffer;
		List<String> allowed = fetch.getAllowed();
		if(allowed.contains("all")){
			List<String> screenNames = new ArrayList<String>();
			screenNames.add(AdView.AdType.BANNER.getValue());
			screenNames.add(AdView.AdType.RECT.getValue());
			screenNames.add(AdView.AdType.FULL_SCREEN.getValue());
			screenNames.add(AdView.AdType.NATIVE_AD.getValue());
			screenNames.add(AdView.AdType.VIDEO_REWARD.getValue());
			buffer = buildScreenClause(screenNames);
		}else{
			buffer = buildScreenClause(allowed);
		}
		return buffer.append(") AND timestamp >").append(System.currentTimeMillis() - fetch.getTtlMillis()).toString();
	}
	
	private static StringBuffer buildScreenClause(List<String> actualAdns){
		StringBuffer adns = new StringBuffer();		
		for(String temp : actualAdns){				
			// The buffer is empty only before the first entry, which opens the parenthesis; later
			// entries are joined with OR.
			if(TextUtils.isEmpty(adns))
				adns.append("(").append(String.format("screen = '%s'", escapeQuotes(temp)));
			else
				adns.append(" OR ").append(String.format("screen = '%s'", escapeQuotes(temp)));
		}
		return adns;
	}	
	
	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeQuotes(String value){
		return value == null ? null : value.replace("'", "''");
	}
	
}
