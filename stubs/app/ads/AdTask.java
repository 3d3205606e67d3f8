// Stand-in for the AdColony SDK's ad-session task, under the name the code uses.
package app.ads;

class AdTask extends Task {

    final EventSender adManager;

    AdTask(EventSender controller) {
        super(controller);
        adManager = controller;
    }
}
