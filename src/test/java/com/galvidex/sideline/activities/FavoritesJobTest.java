/*
 * Installs two device contacts, signs up, and adds both as favorites by picking each one from
 * SearchContacts through the menu. The favorites page's tiles are read back as a comma-joined
 * string of names. A long press followed by a stepped drag from the first tile to the second swaps
 * them, and the order survives leaving and reopening the screen. Clicking the first tile then
 * opens a conversation for that contact. The touch helper sends raw events to the top window,
 * while page and tiles dig into the pager's views.
 */
package com.galvidex.sideline.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.contacts.DeviceContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Contacts picked on SearchContacts become tiles on the favorites grid; a tile held and dragged
 * onto another swaps places with it, the order is kept, and a tile opens its conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    @Test
    public void pickedContactsBecomeTilesThatMove() throws Exception {
        DeviceContacts phone = DeviceContacts.install();
        phone.add("Bob", "Builder", "(212) 555-0122");
        phone.add("Cy", "Young", "(212) 555-0123");
        AppDriver app = AppDriver.start();
        app.signUp("ivy", "secret1");
        app.takeFirstNumber();
        // The contacts post that includes Cy's number is awaited before the favorites are opened.
        app.waitUntil("the contacts post", () -> AppDriver.servers().backend.received("/account/contacts").toString().contains("+12125550123"));
        app.click(R.id.favorites_button);
        for (int picked = 0; picked < 2; picked++) {
            // Menu item 1 opens SearchContacts. The list holds both contacts each time, so picked
            // values 0 and 1 add Bob and then Cy.
            shadowOf(app.waitFor(MainScreen.class)).clickMenuItem(1);
            app.waitFor(SearchContacts.class);
            ListView contacts = (ListView) app.find(R.id.lv_contacts);
            app.waitUntil("the contacts", () -> contacts.getCount() == 2);
            shadowOf(contacts).performItemClick(picked);
        }
        app.waitFor(MainScreen.class);
        app.waitUntil("the tiles", () -> "Bob Builder, Cy Young".equals(tiles(app)));

        // A long press on Bob's tile, then a drag onto Cy's.
        ViewGroup page = page(app);
        View bob = page.getChildAt(0);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        // The coordinates are window-relative: the page's window position plus half the first
        // tile's size gives that tile's centre.
        float x = at[0] + bob.getWidth() / 2f;
        float y = at[1] + bob.getHeight() / 2f;
        touch(app, MotionEvent.ACTION_DOWN, x, y);
        // Holding past the long-press timeout, plus a 200 ms margin, starts the drag before any
        // move is sent.
        app.pass(ViewConfiguration.getLongPressTimeout() + 200);
        for (int step = 1; step <= 4; step++) {
            // Four moves of a quarter tile width each carry the finger one full tile width to the
            // right; for a 100 px tile the moves are 25, 50, 75 and 100 px.
            touch(app, MotionEvent.ACTION_MOVE, x + step * bob.getWidth() / 4f, y);
        }
        // The release is at the same point as the last move, one tile width to the right of Bob's
        // centre.
        touch(app, MotionEvent.ACTION_UP, x + bob.getWidth(), y);
        app.waitUntil("the tiles swapped", () -> "Cy Young, Bob Builder".equals(tiles(app)));

        app.back();
        app.waitFor(Recents.class);
        app.click(R.id.favorites_button);
        app.waitFor(MainScreen.class);
        // Leaving to Recents and reopening rebuilds the grid, so the swapped order must come from
        // kept state.
        app.waitUntil("the kept order", () -> "Cy Young, Bob Builder".equals(tiles(app)));
        page(app).getChildAt(0).performClick();
        Conversation conversation = app.waitFor(Conversation.class);
        // The conversation is checked by the display name passed in its intent.
        assertEquals("Cy Young", conversation.getIntent().getStringExtra("display_name_or_address"));
    }

    private static void touch(AppDriver app, int action, float x, float y) throws Exception {
        // Down time and event time are both now, and 20 ms are passed after each event before the
        // next one is sent.
        long now = SystemClock.uptimeMillis();
        app.top().getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        app.pass(20);
    }

    // The first page of tiles: the pager's row of pages, its first.
    private static ViewGroup page(AppDriver app) {
        // Assumes tab_pager's first child holds the pages and that its first child is the tile
        // page; a change in that layout breaks these casts.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) app.find(R.id.tab_pager)).getChildAt(0)).getChildAt(0);
    }

    // The names on the first page's tiles, in order.
    private static String tiles(AppDriver app) {
        ViewGroup page = page(app);
        StringBuilder names = new StringBuilder();
        // Gives an empty string when the page is null or has no tiles. Each tile's first child is
        // taken as its name label.
        for (int i = 0; page != null && i < page.getChildCount(); i++) {
            names.append(i > 0 ? ", " : "").append(((TextView) ((ViewGroup) page.getChildAt(i)).getChildAt(0)).getText());
        }
        return names.toString();
    }
}
