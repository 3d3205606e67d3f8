// Stand-in for the mobile-ads SDK's pending ad load that CompletionDispatcher completes: its lock,
// its state (status -2 while pending) and the registry of loads in flight.
package app.ads;

import java.util.List;

class AdLoader3 {

    Object lock;
    State state;
    Registry registry;

    static class State {
        int status;
    }

    interface Registry {
        List<AdLoader3> getLoaders();
    }
}
