/*
 * Lazily creates one shared Timer and returns it to every caller of getTimer.
 */
package app.ads;

import java.util.Timer;

public class TimerHolder {

  private static Timer instance;
  
  public static Timer getTimer() {
    if (instance == null) {
      instance = new Timer();
    }
    return instance;
  }
}
