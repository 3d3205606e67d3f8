// Stand-in for the SDK's command dispatcher: HostCommand dispatches through the current one.
package app.ads;

abstract class CommandDispatcher {

    static CommandDispatcher current;

    abstract void dispatch();
}
