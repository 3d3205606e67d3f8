// Stand-in for the Tapjoy SDK's connect callbacks.
package com.tapjoy;

public interface TapjoyConnectNotifier {

    void connectSuccess();

    void connectFail();
}
