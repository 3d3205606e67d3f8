/*
 * A task that, when run, passes its request and zone id to AdManager2.instance.request, but only
 * if the zone id is not null.
 */
package app.ads;

class ConditionalZoneTask extends Task
{
    final AdRequest zone;

    ConditionalZoneTask( AdRequest r, EventSender s )
    {
        super(s);
        zone = r;
    }

    @Override
    void run()
    {
        if(zone.zone_id != null)
            AdManager2.instance.request(zone.zone_id, zone);
    }
}
