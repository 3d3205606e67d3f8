// Stand-in for the AdColony SDK's controller, under the name the code uses. The SDK never runs
// here: its parts (zones, handler, holder, delegate, eventSender) are this same idle object.
package app.ads;

class EventSender {

    final EventSender zones = this;
    final EventSender handler = this;
    final EventSender holder = this;
    final EventSender delegate = this;
    final EventSender eventSender = this;

    void send(String type, String json, AdInfo ad) {
    }

    void sendEvent(String type, EventData.ParameterMap data, AdInfo ad) {
    }

    void handle(String zoneId, ZoneAd zone) {
    }

    void execute() {
    }

    void run() {
    }
}
