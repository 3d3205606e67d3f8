/*
 * Completion listener for a custom video view: on playback end it sets the view's Ą and ą fields
 * to 5, calls hide() on 纫 when set, and passes ć to 䒧's onCompletion when set.
 */
package app.ads;

import android.media.MediaPlayer;

import com.jirbo.adcolony.ADCCustomVideoView;

public class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final ADCCustomVideoView videoView;

    public VideoCompletionListener(ADCCustomVideoView view) {
        videoView = view;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        videoView.Ą = 5;
        videoView.ą = 5;
        if (videoView.纫 != null) {
            videoView.纫.hide();
        }
        if (videoView.䒧 != null) {
            videoView.䒧.onCompletion(videoView.ć);
        }
    }
}
