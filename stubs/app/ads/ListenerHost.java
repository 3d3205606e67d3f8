// Stand-in for the SDK's listener holder: NoOpListener implements its memberless Listener.
package app.ads;

class ListenerHost {

    interface Listener {
    }
}
