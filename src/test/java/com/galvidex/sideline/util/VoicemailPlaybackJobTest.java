/*
 * Leaves a voicemail on the account's server, logs in, and triggers an inbox refresh so the sync
 * fetches it. It then opens the voicemail's conversation and presses play on its item. The test
 * passes once the voicemail controller is playing with a seekbar sized to the shadowed duration
 * and the item's URL has a non-empty file in the app's file cache.
 */
package com.galvidex.sideline.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.SeekBar;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Conversation;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;
import com.galvidex.sideline.ui.conversation.ConversationVoicemailItem;
import com.galvidex.stubserver.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ads.AppCaches;

/** A voicemail fetched by the inbox sync is downloaded into the file cache and played from its conversation. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailPlaybackJobTest {

    @Test
    public void aSyncedVoicemailIsDownloadedAndPlayed() throws Exception {
        // Robolectric's MediaPlayer decodes nothing: any source reads as 3 s of audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Backend backend = AppDriver.servers().backend;
        // The voicemail goes into vera's account from an outside number.
        backend.leaveVoicemail(backend.createAccount("vera", "secret1", "12125550160"), "13125550123", 3);
        AppDriver app = AppDriver.start();
        app.logIn("vera", "secret1");
        // The inbox pulled down (its SwipeRefreshLayout's listener) fetches the communications.
        app.waitFor(Recents.class).onRefresh();
        ListView inbox = (ListView) app.find(R.id.lv_inbox);
        // No header count is subtracted here, so the count and the click at position 0 take the
        // voicemail's row as the list's only one.
        app.waitUntil("the voicemail in the inbox", () -> inbox.getCount() == 1);
        shadowOf(inbox).performItemClick(0);
        app.waitFor(Conversation.class);
        ListView messages = (ListView) app.find(R.id.messages);
        // Polled because the conversation's list fills after the activity opens.
        app.waitUntil("the voicemail item", () -> messages.getChildAt(0) instanceof ConversationVoicemailItem);
        ConversationVoicemailItem item = (ConversationVoicemailItem) messages.getChildAt(0);

        item.findViewById(R.id.voicemail_play).performClick();
        SeekBar progress = (SeekBar) item.findViewById(R.id.voicemail_seekbar);
        // A seekbar max of 3000 matches the 3000 ms duration the provider reports, so playback was
        // prepared from this item's source.
        app.waitUntil("the voicemail playing", () -> VoicemailController.getInstance().isPlaying() && progress.getMax() == 3000);
        // The file cache is keyed by the item's URL, and a non-empty file shows the audio was
        // downloaded.
        assertTrue(AppCaches.getInstance().getFileCache().getFile(item.getUrl()).length() > 0);
    }
}
