package app.ads;

final class RangeUpdateTask implements ManagedDatabase.TransactionBody {
    final long startId;
    final long endId;
    final int endOrder;
    final int maxValue;

    RangeUpdateTask(long startId, long endId, int endOrder, int maxValue) {
        this.startId = startId;
        this.endId = endId;
        this.endOrder = endOrder;
        this.maxValue = maxValue;
    }

    @Override
    public Object execute() {
        return applyRange();
    }

    public Void applyRange() {
        MessagingDatabase m = MessagingDatabase.getInstance();
        // startId goes to -1 before endId takes endOrder, and only afterwards gets maxValue, so
        // these three steps must keep this order.
        m.updateTileOrder(this.startId, -1);
        m.updateTileOrder(this.endId, this.endOrder);
        m.updateTileOrder(this.startId, this.maxValue);
        return null;
    }
}
