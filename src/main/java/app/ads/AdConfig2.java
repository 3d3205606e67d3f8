/*
 * Turns a server JSON object into ad settings. The constructor keeps the raw JSON text, starts
 * categories as an empty list and runs parse once, which fills fields through private setters.
 * Only keys that are present with a non-empty string form change a field. The rest keep their
 * defaults: 15000 ms refresh, 5000 ms fsTimeout, 0.0 sampling rate, false for server location, and
 * null elsewhere. Getters hand out the stored lists and sets themselves. A JSONException from a
 * required value propagates out of the constructor.
 */
package app.ads;

import android.location.Location;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig2 {

    private String json;
    private String clickUrl;
    private String clientIp;
    private String url;
    private String impressionUrl;
    private String latencyReportUrl;
    private String target;
    /**
     * Milliseconds; this value is kept when adRefreshTime is absent or yields a value below 1.
     */
    private long refreshTime = 15000;
    /**
     * Milliseconds; only a positive parsed value replaces it.
     */
    private long fsTimeout = 5000;
    private String bsmUrl;

    private List<String> categories;
    private Set<String> supportedNetworks;
    /**
     * Null unless both supportedNetworks and limits are present in the config; see parse.
     */
    private List<FetchConfig> limits;
    private double latencySamplingRate;
    private boolean useServerLoc;
    private Location location;

    /**
     * @param config - Json should contain Ad Refresh time and parameters to be sent
     * with ad requests
     * @throws JSONException
     */
    public AdConfig2(final JSONObject config) throws JSONException {
        json = config.toString();
        categories = new ArrayList<String>();
        parse(config);
    }

    /**
     * @return the refresh rate for ads unit in milliseconds
     */
    public long getRefreshTime()
    {
        return refreshTime;
    }

    /**
     * @param value refresh rate from server
     */
    private void setRefreshTime(long value)
    {
        // Rejects zero and negatives, so an adRefreshTime of 0 or a non-numeric string (optLong
        // gives 0) leaves 15000 in place.
        if(value >= 1)
            refreshTime = value;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    private void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getClientIp() {
        return clientIp;
    }

    private void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public String getUrl() {
        return url;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    private void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    private void setLatencyReportUrl(String latencyReportUrl) {
        this.latencyReportUrl = latencyReportUrl;
    }

    public String getLatencyReportUrl() {
        return latencyReportUrl;
    }

    public Set<String> getSupportedNetworks() {
        return supportedNetworks;
    }

    private void setSupportedNetworks(Set<String> supportedNetworks) {
        this.supportedNetworks = supportedNetworks;
    }

    public String getTarget() {
        return target;
    }

    private void setTarget(String target) {
        this.target = target;
    }

    public double getLatencySamplingRate() {
        return latencySamplingRate;
    }

    private void setLatencySamplingRate(double latencySamplingRate) {
        this.latencySamplingRate = latencySamplingRate;
    }

    public List<FetchConfig> getLimits() {
        return limits;
    }

    private void setLimits(List<FetchConfig> limits) {
        this.limits = limits;
    }

    public long getFsTimeout() {
        return fsTimeout;
    }

    private void setFsTimeout(long fsTimeout) {
        // Same guard as setRefreshTime: an adFsTimeout of 0 keeps 5000.
        if (fsTimeout > 0) {
            this.fsTimeout = fsTimeout;
        }
    }

    public boolean isUseServerLoc() {
        return useServerLoc;
    }

    public void setUseServerLoc(boolean userServerLoc) {
        this.useServerLoc = userServerLoc;
    }

    public Location getLocation() {
        return location;
    }

    private void setLocation(Location location) {
        this.location = location;
    }

    public String getJson() {
        return json;
    }

    public String getBsmUrl() {
        return bsmUrl;
    }

    public void setBsmUrl(String bsmUrl) {
        this.bsmUrl = bsmUrl;
    }

    public List<String> getCategories() {
        return categories;
    }

    private void setCategories(List<String> categories) {
        this.categories = categories;
    }

    private void parse(final JSONObject config) throws JSONException {
        // optString yields an empty string for a missing key, so each isEmpty test means the key
        // is present with non-empty text. The target is URL-decoded and must be read first,
        // because every URL suffix below is built from it.
        if(!TextUtils.isEmpty(config.optString("target")))
            setTarget(URLDecoder.decode(config.getString("target")));
        StringBuffer buffer = new StringBuffer("?"+ getTarget());

        if(!TextUtils.isEmpty(config.optString("clickURL")))
            setClickUrl(config.getString("clickURL") + buffer);
        if(!TextUtils.isEmpty(config.optString("clientIP")))
            setClientIp(config.getString("clientIP"));
        if(!TextUtils.isEmpty(config.optString("url")))
            setUrl(config.getString("url") + buffer);
        if(!TextUtils.isEmpty(config.optString("impressionURL")))
            setImpressionUrl(config.getString("impressionURL") + buffer);
        if(!TextUtils.isEmpty(config.optString("latencyReportURL")))
            setLatencyReportUrl(config.getString("latencyReportURL") + buffer);
        if(!TextUtils.isEmpty(config.optString("bsmURL"))) {
            setBsmUrl(config.getString("bsmURL"));
        }
        if(!TextUtils.isEmpty(config.optString("adFsTimeout")))
            setFsTimeout(config.optLong("adFsTimeout") * 1000);
        if(!TextUtils.isEmpty(config.optString("latencySamplingRate")))
            setLatencySamplingRate(config.optDouble("latencySamplingRate"));
        if(!TextUtils.isEmpty(config.optString("adRefreshTime")))
            setRefreshTime(config.optLong("adRefreshTime") * 1000);
        // Replaces the empty list from the constructor only when the key holds an array.
        if(config.optJSONArray("IABCategories") != null)
            setCategories(AdUtils.toStringList(config.optJSONArray("IABCategories")));
        if(!TextUtils.isEmpty(config.optString("useServerLoc"))) {
            // Any positive integer turns server location on; 0, a negative or a non-numeric value
            // turns it off.
            setUseServerLoc(config.optInt("useServerLoc") > 0);
        }
        // Both coordinates are required; a lone lat or long leaves location null. The provider
        // label is only a string stored on the Location.
        if(!TextUtils.isEmpty(config.optString("lat")) && !TextUtils.isEmpty(config.optString("long"))) {
            Location location = new Location("reverseGeocoded");
            location.setLatitude(config.optDouble("lat"));
            location.setLongitude(config.optDouble("long"));
            setLocation(location);
        }


        if(!TextUtils.isEmpty(config.optString("supportedNetworks"))) {
            // Splits on bare commas with no trimming, so "a, b" yields "a" and " b"; repeated
            // names collapse in the set.
            String[] networksArray = config.getString("supportedNetworks").split(",");
            Set<String> networks = new HashSet<String>(networksArray.length);
            for (String net: networksArray) {
                networks.add(net);
            }
            setSupportedNetworks(networks);


            //parse limits
            if (config.has("limits")) {
                JSONArray limArray = config.getJSONArray("limits");
                List<FetchConfig> limits = new ArrayList<FetchConfig>(limArray.length());
                for (int i = 0; i < limArray.length(); i++) {
                    // Each entry needs screenNames, adn, period and max; a missing one throws and
                    // aborts construction. max is passed to FetchConfig before period.
                    JSONObject limit = limArray.getJSONObject(i);
                    String screensStr = limit.getString("screenNames");
                    String networksStr = limit.getString("adn");
                    int period = limit.getInt("period");
                    int events = limit.getInt("max");

                    String []screensArray = screensStr.split(",");
                    String []networksArray2 = networksStr.split(",");

                    FetchConfig fetchConfig = new FetchConfig(Arrays.asList(screensArray),
                            Arrays.asList(networksArray2),
                            events, period);
                    limits.add(fetchConfig);
                }
                setLimits(limits);
            }
        }

    }

}
