// Stand-in for the SDK's batch loader that BatchResultListener reports to: each item is processed
// and stored, then the latch counts down.
package app.ads;

import java.util.List;
import java.util.concurrent.CountDownLatch;

abstract class BatchLoader {

    CountDownLatch latch;

    abstract Object process(Object key, Object value);

    abstract void store(Object result);

    static class BatchItem {
        Object key;
        Object value;
    }

    interface Worker {

        interface ResultListener {
            void onResults(List<BatchItem> items);
        }
    }
}
