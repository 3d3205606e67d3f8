/*
 * Runs when an ADCCustomVideoView's MediaPlayer is prepared. It updates the view's state fields,
 * calls 躆 and enables 纫 when they are set, records the video width and height, and seeks to đ when
 * it is non-zero. It then starts playback or shows 纫, depending on ą and on whether Ȋ and ċ match
 * the recorded size.
 */
package app.ads;

import android.media.MediaPlayer;

import com.jirbo.adcolony.ADCCustomVideoView;

public class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
    final ADCCustomVideoView video_view;

    public VideoPreparedListener( ADCCustomVideoView vv )
    { video_view = vv; }

    @Override
    public void onPrepared( MediaPlayer mp )
    {
        video_view.Ą = 2;
        ADCCustomVideoView _this = video_view;
        _this.띥 = _this.ē = _this.Ē = true;

        if ( video_view.躆 != null )
            video_view.躆.onPrepared( video_view.ć );
        if ( video_view.纫 != null )
            video_view.纫.setEnabled( true );
        video_view.ˮ͍ = mp.getVideoWidth();
        video_view.岱 = mp.getVideoHeight();

        int seek_to_position = video_view.đ;
        if ( seek_to_position != 0 )
            video_view.seekTo( seek_to_position );

        // When the width or height is 0, the surface size is not fixed, and playback starts only
        // if ą is 3.
        if ( video_view.ˮ͍ != 0 && video_view.岱 != 0 )
        {
            int sw = video_view.ˮ͍;
            int sh = video_view.岱;
            video_view.getHolder().setFixedSize( sw, sh );

            if ( video_view.Ȋ == video_view.ˮ͍
                 && video_view.ċ == video_view.岱 )
            {
                if ( video_view.ą == 3 )
                {
                    video_view.start();
                    if ( video_view.纫 != null )
                        video_view.纫.show();
                }
                else if ( !video_view.isPlaying()
                          && ( seek_to_position != 0 || video_view.getCurrentPosition() > 0 ) )
                {
                    if ( video_view.纫 != null )
                        video_view.纫.show( 0 );
                }
            }
        }
        else if ( video_view.ą == 3 )
            video_view.start();
    }
}
