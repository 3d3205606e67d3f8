package app.ads;

import com.galvidex.sideline.voice.managers.VoiceManager;

/**
 * Task that starts up the voice manager's softphone again.
 */
public class VoiceCleanupTask implements Runnable
{
  /** The voice manager reference. */
  final VoiceManager voiceManager;
  
  public VoiceCleanupTask(VoiceManager voiceManager)
  {
    this.voiceManager = voiceManager;
  }
              
  @Override
  public void run()
  {
    // This does no state check of its own; each run re-initializes the manager's softphone.
    VoiceManager.startSoftphone(voiceManager);
  }
}
