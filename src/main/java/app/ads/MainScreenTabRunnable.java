/*
 * Refreshes the outer main screen's tabs and, if this tab holder is selected, moves the pager to
 * the last page.
 */
package app.ads;

import com.galvidex.sideline.activities.MainScreen;

public class MainScreenTabRunnable implements Runnable {
    final MainScreen.TabHolder tab;

    public MainScreenTabRunnable(MainScreen.TabHolder tab) {
        this.tab = tab;
    }

    @Override
    public void run() {
        MainScreen.refreshTabs(tab.outer);

        if (MainScreen.TabHolder.isTabSelected(tab)) {
            // The last index is count minus one: with 4 tabs the pager moves to index 3.
            MainScreen.getTabPager(tab.outer).setCurrentItem(MainScreen.getTabAdapter(tab.outer).getCount() - 1);
        }
    }
}
