/*
 * Plays a VAST ad whose only media file fails. VastAdJobTest.openVast serves the document and
 * brings up VASTActivity, and the test checks that the player got that file. It then fires the
 * player's error listener and expects the activity to finish with the video not completed.
 */
package com.galvidex.adlib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.galvidex.adlib.vast.VASTView;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A VAST video that the device can't decode fails before it is prepared: VASTActivity closes,
 * and the ad is not taken as played to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class VastAdErrorTest {

    @Test
    public void aVideoThatFailsBeforePlayingClosesWithoutCompleting() throws Exception {
        String host = "http://" + AppDriver.servers().host() + "/ad/";
        // One linear creative with a single media file and a complete tracking URL, so there is no
        // other file to play.
        String vast = "<VAST version=\"2.0\"><Ad id=\"v1\"><InLine><AdSystem>stub</AdSystem><AdTitle>House video</AdTitle>"
                + "<Impression><![CDATA[" + host + "vast-impression]]></Impression><Creatives><Creative><Linear>"
                + "<Duration>00:00:02</Duration><TrackingEvents>"
                + "<Tracking event=\"complete\"><![CDATA[" + host + "vast-complete]]></Tracking></TrackingEvents><MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"160\" height=\"120\"><![CDATA["
                + host + "broken.mp4]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        // Never prepared: the device's decoder gives up on the file first.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host + "broken.mp4"), new ShadowMediaPlayer.MediaInfo(2000, -1));
        AppDriver app = VastAdJobTest.openVast(vast);

        VASTActivity screen = app.waitFor(VASTActivity.class);
        VASTView video = VastAdJobTest.video(screen);
        // Confirms the error is raised on the player that holds the broken file.
        assertEquals(DataSource.toDataSource(host + "broken.mp4"), shadowOf(VASTView.getMediaPlayer(video)).getDataSource());
        // The player's error listener is called as a decoder failure would call it, with an
        // unknown error and an IO extra.
        shadowOf(VASTView.getMediaPlayer(video)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        app.waitUntil("the ad closed", screen::isFinishing);
        // Closing must not count as playing to the end.
        assertFalse(video.isCompleted());
    }
}
