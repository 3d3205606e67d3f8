// Stand-in for the AdColony SDK's shown ad, under the name the code uses.
package app.ads;

public class AdInfo {

    static class ZoneInfo {
        Stats stats = new Stats();
    }

    static class Stats {
        int session_play_count;
    }

    String zone_id;
    String view_format;
    ZoneInfo zone_info = new ZoneInfo();
    boolean replay;
    boolean canceled;

    public boolean canceled() {
        return canceled;
    }
}
