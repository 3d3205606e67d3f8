// Stand-in for the AdColony SDK's queued controller task, under the name the code uses.
package app.ads;

class Task {

    final EventSender sender;
    final EventSender eventSender;
    final EventSender delegate;
    final EventSender owner;

    Task(EventSender controller) {
        sender = eventSender = delegate = owner = controller;
    }

    void execute() {
    }

    void run() {
    }

    void release() {
    }

    void sendPlaybackStart() {
    }
}
