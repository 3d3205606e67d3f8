// Stand-in for the Tapjoy SDK's action request of an event (never made here).
package com.tapjoy;

public class TJEventRequest {
}
