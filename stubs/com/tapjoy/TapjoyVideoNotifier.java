// Stand-in for the Tapjoy SDK's video callbacks.
package com.tapjoy;

public interface TapjoyVideoNotifier {

    void videoStart();

    void videoComplete();

    void videoError(int statusCode);
}
