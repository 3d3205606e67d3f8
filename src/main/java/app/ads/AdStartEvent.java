/*
 * Reports the start of an ad's playback through the sender, choosing the event name and JSON
 * payload from the ad's zone id and view format.
 */
package app.ads;

class AdStartEvent extends Task {

    final EventSender sender;

    final AdInfo ad;

    /**
     * sender receives the events; parent is only handed to the Task base class.
     */
    AdStartEvent(EventSender sender, EventSender parent, AdInfo info){

        super(parent);
        this.sender = sender;
        this.ad = info;

    }

    @Override
    void sendPlaybackStart(){

        // A native ad with a non-empty zone id sends "native_start" with replay fixed at false.
        // Any other ad sends "start" with its own replay flag. Both payloads use the zone's
        // session play count as ad_slot.
        if (!ActivityHolder.isNullOrEmpty(ad.zone_id) && ad.view_format.equals("native")) {
            sender.send("native_start", "{\"ad_slot\":" + ad.zone_info.stats.session_play_count + ", \"replay\":false}", ad);
        } else {
            sender.send("start", "{\"ad_slot\":" + ad.zone_info.stats.session_play_count + ", \"replay\":" + ad.replay + "}", ad);
        }

    }

}
