/*
 * Task that hands its ZoneAd to sender.zones.handle under zone.zone_id, with no null check on
 * zone_id.
 */
package app.ads;

class ZoneAdRequest extends Task {
    final ZoneAd zone;

    ZoneAdRequest(ZoneAd zone, EventSender event) {
        super(event);
        this.zone = zone;
    }

    @Override
    void execute() {
        sender.zones.handle(zone.zone_id, zone);
    }
}
