// Stand-in for the Google mobile ads SDK's click-signal provider.
package app.ads;

import android.content.Context;
import android.view.MotionEvent;

public interface SignalProvider {

    String getSignal(Context context);

    String getSignal(Context context, String secret);

    void setTouch(int x, int y, int eventTime);

    void recordTouch(MotionEvent event);
}
