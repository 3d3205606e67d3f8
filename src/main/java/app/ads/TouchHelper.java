/*
 * Adds a press-and-hold gesture that opens a support screen. SupportTouchListener schedules a
 * SupportLaunchTask on the shared timer when a finger goes down, keeps it in the view's tag, and
 * cancels it on up or cancel, so the screen opens only after a 5-second hold, or at once when the
 * fast-support preference is on. The task opens the Support activity, looked up by class name with
 * userType 1, in fast mode and SupportLogin otherwise.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.galvidex.sideline.activities.SupportLogin;
import com.galvidex.sideline.activities.base.TFActivity;

import java.util.TimerTask;

public class TouchHelper {

    static class SupportLaunchTask extends TimerTask {

        private Context context;

        SupportLaunchTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            try {
                if (AdPreferences.getInstance().isFastSupportScreen()) {
                    // Class.forName throws a checked exception when the class is absent; the catch
                    // below rethrows it unchanged.
                    Intent intent = new Intent(context, Class.forName("com.galvidex.sideline.activities.Support"));
                    intent.putExtra("userType", 1);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, SupportLogin.class);
                    context.startActivity(intent);
                }
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }

        // Rethrows any throwable, checked ones included, without wrapping it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked and erased at runtime, so the original throwable leaves
            // run() even though run() declares no checked exceptions.
            throw (T) thrown;
        }
    }

    static class SupportTouchListener implements View.OnTouchListener {

        private Activity activity;

        private SupportTouchListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    SupportLaunchTask task = new SupportLaunchTask(activity);
                    // The tag ties the pending task to this view so the later up or cancel event
                    // can find and cancel it.
                    v.setTag(task);
                    SharedTimer.getTimer().schedule(task, AdPreferences.getInstance().isFastSupportScreen() ? 0 : 5000);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    ((SupportLaunchTask)v.getTag()).cancel();
                    v.setTag(null);
                    break;
            }

            // Returning true consumes the gesture, so the view keeps receiving the up or cancel
            // event that stops the task.
            return true;
        }
    }

    /**
     * Attaches touch support to the title view.
     *
     * @param activity
     *            - activity calling this
     */
    public static void attachSupportTouch(TFActivity activity) {
        final View actionTitle = ActionBarTitles.findActionBarTitleView(activity);
        // Nothing is attached when the action bar title view cannot be found.
        if (actionTitle != null) {
            actionTitle.setOnTouchListener( new SupportTouchListener(activity) );
        }
    }

    /**
     * Attaches touch support listener to the given view.
     *
     * @param activity activity
     * @param containerView container view
     */
    public static void attachTouchListener(TFActivity activity, View containerView) {
        Preconditions.check(BuildFlags.DEBUG && containerView != null, "View cannot be null");
        containerView.setOnTouchListener(new SupportTouchListener(activity));
    }
}
