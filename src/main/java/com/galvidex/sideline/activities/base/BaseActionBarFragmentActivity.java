/*
 * Builds each drawer screen from two parts: setContentView(int) puts the requested layout into the
 * shared drawer_activity shell and attaches the toggle and the menu. configureActionBar, run from
 * TFActivity.onCreate, sets up the action bar from hooks that subclasses override.
 */
package com.galvidex.sideline.activities.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.MenuItem;
import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.GetMinutes;

import app.ads.ActivityDrawerListener;
import app.ads.MenuFragment;

/**
 * A screen with the side drawer: the subclass's layout goes into the drawer's content frame and
 * MenuFragment, opened at the subclass's section, fills the drawer.
 */
public abstract class BaseActionBarFragmentActivity extends TFActivity {

    /**
     * Holds the toggle so that drawer events can be handed to it; the drawer's own listener is
     * ActivityDrawerListener, not the toggle.
     */
    public DrawerLayout.DrawerListener drawerDelegate;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private View menuFrame;

    public abstract MenuFragment.MenuSection getMenuSection();

    @Override
    public void setContentView(int layoutResID) {
        // Every subclass layout ends up inside drawer_activity; the requested layout is inflated
        // into content_frame and attached there (third argument true).
        super.setContentView(R.layout.drawer_activity);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.content_frame), true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuFrame = findViewById(R.id.menu_frame);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.app_name, R.string.app_name);
        // The hamburger indicator and the home-button toggling in onOptionsItemSelected depend on
        // the same flag, so a screen returning false gets neither.
        drawerToggle.setDrawerIndicatorEnabled(isStartedFromDrawer());
        drawerDelegate = drawerToggle;
        drawerLayout.setDrawerListener(new ActivityDrawerListener(this));

        MenuFragment menu = new MenuFragment();
        Bundle args = new Bundle();
        // The section is passed as its enum ordinal, so the value MenuFragment receives depends on
        // MenuSection's declaration order.
        args.putInt("type", getMenuSection().ordinal());
        menu.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menu).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Null when the subclass never called setContentView(int), since only that method creates
        // the toggle.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void configureActionBar() {
        super.configureActionBar();
        // Replaces the true that TFActivity.configureActionBar sets, so showsHomeButton decides.
        getSupportActionBar().setDisplayHomeAsUpEnabled(showsHomeButton());
        if (getHomeIconRes() != -1) {
            getSupportActionBar().setIcon(getHomeIconRes());
        }
        if (getNavigationItemId() != -1) {
            getSupportActionBar().setSelectedNavigationItem(getNavigationItemId());
        }
        getSupportActionBar().setTitle(getBaseTitle());
    }

    /**
     * Home opens and closes the drawer on screens reached from it; elsewhere it is the screen's
     * own home action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isStartedFromDrawer()) {
            if (drawerLayout.isDrawerOpen(menuFrame)) {
                drawerLayout.closeDrawer(menuFrame);
            } else {
                drawerLayout.openDrawer(menuFrame);
            }
            // Consumed here so TFActivity's home handling, which finishes the screen, doesn't run.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The title shown while the drawer is closed.
     */
    public String getBaseTitle() {
        // Each level (getBaseTitle, getActionBarTitle, getScreenTitle) falls through to the next,
        // ending at the app name; a subclass can override whichever level it needs.
        return getActionBarTitle();
    }

    protected String getActionBarTitle() {
        return getScreenTitle();
    }

    protected String getScreenTitle() {
        return getString(R.string.app_name);
    }

    protected boolean isStartedFromDrawer() {
        return true;
    }

    protected boolean showsHomeButton() {
        return true;
    }

    /**
     * -1 keeps the default icon.
     */
    protected int getHomeIconRes() {
        return -1;
    }

    /**
     * -1 selects no navigation item.
     */
    protected int getNavigationItemId() {
        return -1;
    }

    protected void onSectionChanged(int section) {
    }

    protected void onPageSelected(int position) {
    }

    protected void startGetMinutesOrPoints() {
        startActivity(new Intent(this, GetMinutes.class));
    }
}
