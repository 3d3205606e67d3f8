/*
 * Registers two recorders on the RequestService2 singleton, under codes 2038 and 2068. It sends
 * one Message carrying an object and one bare code, then checks that each recorder got only its
 * own code, once, and that the object arrived with 2068. Each recorder counts down a latch, and
 * the test waits up to 5 seconds on each latch before comparing.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestService2Test {

    @Test
    public void aListenerGetsWhatIsSentUnderItsCodeAndNothingElse() throws Exception {
        RequestService2 service = RequestService2.getInstance();
        Recorder on2038 = new Recorder();
        Recorder on2068 = new Recorder();
        service.addListener(2038, on2038);
        service.addListener(2068, on2068);

        // Message.obtain takes a Message from the pool. Its what field picks the listener, and obj
        // is the payload the 2068 listener must see.
        Message message = Message.obtain();
        message.what = 2068;
        message.obj = "ringing";
        service.sendMessage(message);
        // sendWhat sends a bare code, so the 2038 recorder's lastObject is not checked.
        service.sendWhat(2038);

        // A latch of 1 opens on the first delivery. A second delivery to the same recorder isn't
        // waited for, but if it lands before the comparison it shows up in codes and fails the
        // list check.
        assertTrue(on2038.latch.await(5, TimeUnit.SECONDS));
        assertTrue(on2068.latch.await(5, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList(2038), on2038.codes);
        assertEquals(Collections.singletonList(2068), on2068.codes);
        assertEquals("ringing", on2068.lastObject);
    }

    /**
     * Records each delivery for the assertions. The synchronized list and the volatile field let
     * the test thread read what the delivering thread wrote.
     */
    private static class Recorder implements RequestListener2 {
        final CountDownLatch latch = new CountDownLatch(1);
        final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
        volatile Object lastObject;

        @Override
        public void onRequestCompleted(Task2 request, Message result) {
            codes.add(result.what);
            lastObject = result.obj;
            latch.countDown();
        }
    }
}
