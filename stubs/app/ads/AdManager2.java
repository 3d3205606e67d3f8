// Stand-in for the AdColony SDK's zone manager, under the name the code uses: it does nothing.
package app.ads;

class AdManager2 {

    static final AdManager2 instance = new AdManager2();

    void request(String zoneId, AdRequest request) {
    }

    void put(String key, Values value) {
    }
}
