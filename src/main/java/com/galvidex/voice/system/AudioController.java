package com.galvidex.voice.system;

import android.content.Context;
import android.media.AudioManager;

import com.galvidex.voice.library.Library;

/**
 * Call audio through the AudioManager, which the client side also reads directly.
 */
public class AudioController {

    private final AudioManager mAudioManager;
    private final DeviceSettings mDeviceSettings;

    public AudioController(Context context, DeviceSettings deviceSettings) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mDeviceSettings = deviceSettings;
    }

    /**
     * Starts from an unmuted microphone and the earpiece.
     */
    public void init() {
        setMuteOn(false);
        setSpeakerphoneOn(false);
    }

    /**
     * Once a call is up: the device's audio mode, and the in-call stream at its initial volume.
     */
    public void delayedInitializeAudio() {
        mAudioManager.setMode(mDeviceSettings.getTargetMode());
        mAudioManager.setStreamVolume(mDeviceSettings.getInCallStream(), mDeviceSettings.getInitialVolumeLevel(), 0);
    }

    public boolean isMuteOn() {
        return mAudioManager.isMicrophoneMute();
    }

    public void setMuteOn(boolean muteOn) {
        mAudioManager.setMicrophoneMute(muteOn);
    }

    public void toggleMuteOn() {
        setMuteOn(!isMuteOn());
    }

    public boolean isSpeakerphoneOn() {
        return mAudioManager.isSpeakerphoneOn();
    }

    public void setSpeakerphoneOn(boolean speakerphoneOn) {
        mAudioManager.setSpeakerphoneOn(speakerphoneOn);
    }

    public void playWAV(String fileName, boolean loop) {
        Library.playWAV(fileName, loop);
    }

    public void recordWAV(String fileName) {
        Library.recordWAV(fileName);
    }
}
