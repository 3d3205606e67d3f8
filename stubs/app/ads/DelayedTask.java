// Stand-in for the ad SDK's delayed task: DelayedStart marks it ready, and a start asked for
// before then (pending) runs at that moment.
package app.ads;

abstract class DelayedTask {

    boolean ready;
    boolean pending;

    abstract void start();
}
