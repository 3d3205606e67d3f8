/*
 * Receives one batch of results, runs each item through the owner's process and store, then
 * releases the owner's latch.
 */
package app.ads;

import java.util.List;

class BatchResultListener implements BatchLoader.Worker.ResultListener {
    final BatchLoader owner;

    BatchResultListener(BatchLoader batchLoader) {
        this.owner = batchLoader;
    }

    @Override
    public void onResults(List<BatchLoader.BatchItem> list) {
        for (BatchLoader.BatchItem item : list) {
            this.owner.store(this.owner.process(item.key, item.value));
        }
        // Counted down once per batch, after every item has been stored, so a waiter on the latch
        // sees the complete batch.
        this.owner.latch.countDown();
    }
}
