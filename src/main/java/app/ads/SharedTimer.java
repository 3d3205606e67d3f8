/*
 * Lazily created java.util.Timer shared across the whole process, which can be cancelled and then
 * recreated.
 */
package app.ads;

import java.util.Timer;

public class SharedTimer
{
	private static Timer sharedTimer;

	public static Timer getTimer()
	{
		if (sharedTimer == null)
		{
			sharedTimer = new Timer();
		}
		return sharedTimer;
	}

	public static void cancelTimer()
	{
		if (sharedTimer != null)
		{
			sharedTimer.cancel();
			// A cancelled Timer cannot take new tasks, so the field is cleared and the next
			// getTimer call creates a fresh one.
			sharedTimer = null;
		}
	}

}
