/*
 * Passes every drawer event from a DrawerLayout to the activity's drawerDelegate; on open or close
 * it also swaps the action bar title and rebuilds the options menu.
 */
package app.ads;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.galvidex.sideline.activities.base.BaseActionBarFragmentActivity;

public class ActivityDrawerListener implements DrawerLayout.DrawerListener {
    final BaseActionBarFragmentActivity activity;

    public ActivityDrawerListener(BaseActionBarFragmentActivity baseActivity) {
        super();
        activity = baseActivity;
    }

    @Override
    public void onDrawerStateChanged(int i) {
        activity.drawerDelegate.onDrawerStateChanged(i);
    }

    @Override
    public void onDrawerSlide(View view, float f) {
        activity.drawerDelegate.onDrawerSlide(view, f);
    }

    @Override
    public void onDrawerOpened(View view) {
        // An open drawer shows the app name and a closed one restores the activity's base title.
        // The menu is invalidated last, after the delegate has run, so the rebuilt menu sees the
        // new drawer state.
        activity.getSupportActionBar().setTitle(com.galvidex.sideline.R.string.app_name);
        activity.drawerDelegate.onDrawerOpened(view);
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View view) {
        activity.getSupportActionBar().setTitle(activity.getBaseTitle());
        activity.drawerDelegate.onDrawerClosed(view);
        activity.supportInvalidateOptionsMenu();
    }
}
