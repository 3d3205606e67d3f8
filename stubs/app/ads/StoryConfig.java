// Stand-in for the story video ad SDK's remote configuration, under the name the code uses: the
// fetched JSON gives its version, the story ad server (adUrl) and, by the setters' names, the
// settings it holds; without JSON it has these defaults and names no ad server.
package app.ads;

import org.json.JSONObject;

class StoryConfig {

    private String version = "";
    private String adUrl = "";

    private int maxWifiBitrate = 1500;
    private int max3gBitrate = 500;
    private int buffWifiTimeout = 10;
    private int buff3gTimeout = 20;
    private int noAdRefreshInterval = 60;
    private int errorRefreshInterval = 60;
    private int completeRefreshInterval = 60;

    StoryConfig() {
    }

    StoryConfig(String json) {
        JSONObject config;
        try {
            config = new JSONObject(json);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
        version = config.optString("version", version);
        adUrl = config.optString("adUrl", adUrl);
        maxWifiBitrate = config.optInt("maxWifiBitrate", maxWifiBitrate);
        max3gBitrate = config.optInt("max3gBitrate", max3gBitrate);
        buffWifiTimeout = config.optInt("buffWifiTimeout", buffWifiTimeout);
        buff3gTimeout = config.optInt("buff3gTimeout", buff3gTimeout);
        noAdRefreshInterval = config.optInt("noAdRefreshInterval", noAdRefreshInterval);
        errorRefreshInterval = config.optInt("errorRefreshInterval", errorRefreshInterval);
        completeRefreshInterval = config.optInt("completeRefreshInterval", completeRefreshInterval);
    }

    static void applyOptions(AdRequest6 options) {
    }

    String getVersion() {
        return version;
    }

    String getAdUrl() {
        return adUrl;
    }

    String getPrimaryUrl() {
        return "";
    }

    String getFallbackUrl() {
        return "";
    }

    void setServerUrl(Environment2 environment) {
    }

    void disableAndroidId() {
    }

    void disableDeviceId() {
    }

    void setMaxWifiBitrate(int value) {
        maxWifiBitrate = value;
    }

    void setMax3gBitrate(int value) {
        max3gBitrate = value;
    }

    void setBuffWifiTimeout(int value) {
        buffWifiTimeout = value;
    }

    void setBuff3gTimeout(int value) {
        buff3gTimeout = value;
    }

    void setNoAdRefreshInterval(int value) {
        noAdRefreshInterval = value;
    }

    void setErrorRefreshInterval(int value) {
        errorRefreshInterval = value;
    }

    void setCompleteRefreshInterval(int value) {
        completeRefreshInterval = value;
    }

    void setSkipsBeforeRefresh(int value) {
    }

    int getMaxBitrateWifi() {
        return maxWifiBitrate;
    }

    int getMaxBitrate() {
        return max3gBitrate;
    }

    int getBufferTimeoutWifi() {
        return buffWifiTimeout;
    }

    int getBufferTimeout() {
        return buff3gTimeout;
    }

    int getNoAdFetchDelay() {
        return noAdRefreshInterval;
    }

    int getErrorFetchDelay() {
        return errorRefreshInterval;
    }

    int getCompletedFetchDelay() {
        return completeRefreshInterval;
    }

    int getRequestTimeout() {
        return 10;
    }

    int getMaxPlays() {
        return 1;
    }

    int getMaxErrors() {
        return 3;
    }

    int getPlayDelay() {
        return 0;
    }

    int getVisibleRatio() {
        return 50;
    }

    float getVolume() {
        return 1.0f;
    }

    boolean isInternalBrowser() {
        return false;
    }

    boolean isAvailable() {
        return false;
    }

    /**
     * The title shown over a story ad; the stand-in has none.
     */
    String i() {
        return "";
    }
}
