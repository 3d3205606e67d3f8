/*
 * A task that, when run, always passes its request and zone id to AdManager2.instance.request.
 */
package app.ads;

class ZoneTask extends Task
{
    final AdRequest zone;

    ZoneTask( AdRequest r, EventSender s )
    {
        super(s);
        zone = r;
    }

    @Override
    void run()
        { AdManager2.instance.request(zone.zone_id, zone); }
}
