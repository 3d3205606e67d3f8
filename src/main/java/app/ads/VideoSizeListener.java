/*
 * Resizes a custom video view's surface to match its video whenever the player reports a size
 * change.
 */
package app.ads;

import android.media.MediaPlayer;

import com.jirbo.adcolony.ADCCustomVideoView;

public class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener
{
    final ADCCustomVideoView videoView;
    
    public VideoSizeListener(ADCCustomVideoView i)
    {
        super();
        videoView = i;
    }
    
    @Override
    public void onVideoSizeChanged(MediaPlayer m, int w, int h)
    {
        videoView.ˮ͍ = m.getVideoWidth();
        videoView.岱 = m.getVideoHeight();
        // A zero width or height skips setFixedSize, though both values are still stored on the
        // view.
        if (videoView.ˮ͍ != 0 && videoView.岱 != 0)
        {
            videoView.getHolder().setFixedSize(videoView.ˮ͍, videoView.岱);
        }
    }
}
