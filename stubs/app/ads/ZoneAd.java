// Stand-in for the AdColony SDK's zone of an ad, under the name the code uses.
package app.ads;

class ZoneAd {

    String zone_id;
}
