// Stand-in for the SDK's command base that HostCommand extends.
package app.ads;

abstract class Command {

    Command(CommandHost host) {
    }

    abstract void execute();
}
