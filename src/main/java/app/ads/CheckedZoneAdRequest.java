/*
 * Task that forwards its ZoneAd to sender.zones.handle under zone.zone_id, skipping the call
 * entirely when zone_id is null.
 */
package app.ads;

class CheckedZoneAdRequest extends Task {
    final ZoneAd zone;

    CheckedZoneAdRequest(ZoneAd zone, EventSender event) {
        super(event);
        this.zone = zone;
    }

    @Override
    void execute() {
        if (zone.zone_id != null) {
            sender.zones.handle(zone.zone_id, zone);
        }
    }
}
