/*
 * Callback for bus messages whose what code it was registered under.
 */
package app.ads;

import android.os.Message;

public interface MessageListener {
   void onMessage(Message msg);
}
