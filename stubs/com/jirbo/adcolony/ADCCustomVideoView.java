// Stand-in for the AdColony SDK's video view, with the member names the code uses.
package com.jirbo.adcolony;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.VideoView;

public class ADCCustomVideoView extends VideoView {

    public int ܕ;
    public int Ą;
    public int ą;
    public int ˮ͍;
    public int 岱;
    public int đ;
    public int Ȋ;
    public int ċ;
    public boolean 띥;
    public boolean ē;
    public boolean Ē;
    public MediaController 纫;
    public MediaPlayer ć;
    public MediaPlayer.OnCompletionListener 䒧;
    public MediaPlayer.OnPreparedListener 躆;

    public ADCCustomVideoView(Context context) {
        super(context);
    }
}
