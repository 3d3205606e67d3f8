// Stand-in for the Google ads SDK's start-up of its identifier service, under the name the code
// uses: start() finds no Play services.
package app.ads;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class StartupController {

    static StartupController instance;
    static boolean repairRequired;
    static final CountDownLatch latch = new CountDownLatch(1);

    void start() throws IOException, InitException, PlayServicesRepairException {
        throw new InitException();
    }
}
