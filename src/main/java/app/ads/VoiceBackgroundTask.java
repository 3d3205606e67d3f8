package app.ads;

import com.galvidex.sideline.app.TFApplication;
import com.galvidex.sideline.voice.managers.VoiceManager;

import java.util.TimerTask;

/**
 * Timed task that lets the voice manager's softphone handle moving to the background.
 */
public class VoiceBackgroundTask extends TimerTask {

  /** The voice manager reference. */
  final VoiceManager voiceManager;

  public VoiceBackgroundTask(VoiceManager voiceManager) {
    this.voiceManager = voiceManager;
  }

  @Override
  public void run() {
    // Skipped when there is no softphone or the build is not production. The softphone is fetched
    // again for the call.
    if (VoiceManager.getSoftphone(voiceManager) != null && TFApplication.getInstance2().isProduction()) {
      VoiceManager.getSoftphone(voiceManager).handleBackground();
    }

  }
}
