package app.ads;

/**
 * A Command that hands execution to CommandDispatcher.current.dispatch(). It keeps the outer host
 * but never uses it in execute.
 */
class HostCommand extends Command {
    final CommandHost outer;

    HostCommand(CommandHost outer, CommandHost host) {
        super(host);
        this.outer = outer;
    }

    @Override
    void execute() {
        CommandDispatcher.current.dispatch();
    }
}
