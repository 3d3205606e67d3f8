/*
 * Logs an existing account in, waits for the inbox banner after a return to the foreground, then
 * opens a conversation with a typed number through SearchContacts. The conversation's ad container
 * starts with a BannerAdView in its first slot. After a message is sent, the test waits for a
 * RectAdView in that same slot and checks that it is shown with an image as its current ad.
 */
package com.galvidex.adlib.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.activities.SearchContacts;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In a conversation, a sent message brings the rectangle with the waterfall's house image ad
 * in place of the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class RectAdJobTest {

    @Test
    public void aSentMessageBringsTheHouseRectangle() throws Exception {
        AppDriver.servers().backend.createAccount("ria", "secret1", "12125550151");
        AppDriver app = AppDriver.start();
        app.logIn("ria", "secret1");
        app.waitFor(Recents.class);
        app.homeAndBack();
        ViewGroup inboxAds = (ViewGroup) app.find(R.id.ad_container);
        // The conversation is opened only after the inbox banner exists, so the ad setup has
        // already run.
        app.waitUntil("the banner", () -> inboxAds.getChildCount() > 0);

        // Menu item 1 of the inbox opens SearchContacts.
        shadowOf(app.top()).clickMenuItem(1);
        app.waitFor(SearchContacts.class);
        app.type(R.id.et_search_contacts, "2125550152");
        // A typed number with no matching contact is offered in its own container, which becomes
        // visible once the text is processed.
        app.waitUntil("the typed number offered", () -> app.find(R.id.unmatched_number_container).getVisibility() == View.VISIBLE);
        app.click(R.id.unmatched_number_container);
        app.waitFor(Conversation.class);
        ViewGroup ads = (ViewGroup) app.find(R.id.ad_container);
        assertTrue(ads.getChildAt(0) instanceof BannerAdView);
        app.type(R.id.et_compose_message, "hello");
        app.click(R.id.btn_compose_send);
        // Only the first child is checked, the slot the banner held before the message was sent.
        app.waitUntil("the rectangle", () -> ads.getChildAt(0) instanceof RectAdView);
        RectAdView rect = (RectAdView) ads.getChildAt(0);
        assertTrue(rect.isShown());
        assertTrue(rect.getCurrentAdView() instanceof ImageView);
    }
}
