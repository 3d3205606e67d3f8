/*
 * Runnable that refreshes the main screen's tab pager when run, so the refresh can be posted.
 */
package app.ads;

import com.galvidex.sideline.activities.MainScreen;

public class MainScreenRefreshRunnable implements Runnable {
    final MainScreen screen;

    public MainScreenRefreshRunnable(MainScreen screen) {
        this.screen = screen;
    }

    @Override
    public void run() {
        MainScreen.getTabPager(screen).refresh();
    }
}
