/*
 * Runnable that clears the shared ADC.block flag whenever it runs.
 */
package app.ads;

import com.jirbo.adcolony.ADC;

final class AdColonyBlockReset implements Runnable {

    @Override
    public void run() {
        ADC.block = false;
    }
}
