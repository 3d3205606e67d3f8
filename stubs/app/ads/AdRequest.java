// Stand-in for the AdColony SDK's zone request, under the name the code uses.
package app.ads;

class AdRequest {

    String zone_id;
}
