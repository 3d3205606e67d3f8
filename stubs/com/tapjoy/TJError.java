// Stand-in for the Tapjoy SDK's event error.
package com.tapjoy;

public class TJError {
}
