package app.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galvidex.sideline.keyboard.ObservableView;

/**
 * Monitors the Keyboard state change. Only supports hardware, software keyboard
 * changes. How to use:
 *
 * <pre>
 * state = new  KeyboardStateMonitor(context, observableView);
 * state.setListener(new KeyboardStateListener() {
 *   public void onStateChanged(KeyboardStateMonitor.KeyboardState state, boolean wasSoftKeyboardUp) {
 *     // do something
 *   }
 * });
 *
 * // optional (to save / restore the state)
 * public void onSaveInstanceState(Bundle outState) {
 *  state.saveState(outState);
 *  // do something else
 * }
 *
 * public void onRestoreInstanceState(Bundle savedInstanceState) {
 *  state.restoreState(savedInstanceState);
 * }
 *
 * public void onConfigurationChanged(Configuration newConfig) {
 *  state.onConfigurationChanged(newConfig);
 * }
 * </pre>
 *
 * This class is stateful.
 */
public class KeyboardStateMonitor implements ObservableView.KeyboardVisibilityListener {
  /**
   * Modes for input
   */
  public static enum KeyboardState {
    /**
     * Public view of the keyboard; the seven internal states below collapse onto these four values
     * in applyState.
     */
    UNKNOWN, KEYBOARD_DOWN, SOFT_KEYBOARD_UP, HARD_KEYBOARD_UP
  }

  /**
   * Internal states. The UNSTABLE ones report UNKNOWN, and HARD_KEYBOARD_UP_INVALID reports
   * HARD_KEYBOARD_UP.
   */
  private static final int STATE_KEYBOARD_DOWN = 0;
  private static final int STATE_SOFT_KEYBOARD_UP = 1;
  private static final int STATE_HARD_KEYBOARD_UP = 2;
  private static final int STATE_HARD_KEYBOARD_UP_UNSTABLE = 3;
  private static final int STATE_HARD_KEYBOARD_UP_INVALID = 4;
  private static final int STATE_UNKNOWN_UNSTABLE = 5;
  private static final int STATE_UNKNOWN = 6;

  // current keyboard state
  private KeyboardState keyboardState;

  // listener to dispatch the state changes
  private KeyboardStateListener listener;

  // current internal state
  private int state;

  // tells whether hard keyboard is up or not
  private boolean hardKeyboardUp;

  // tells whether soft keyboard is up or not
  private boolean softKeyboardUp;

  // the orientation of the last configuration change
  private int orientation;

  // tells whether the previous state was SOFT_KEYBOARD_UP or not
  private boolean wasSoftKeyboardUp;

  /**
   * Creates a state machine - captures the idle state of the keyboards
   */
  public KeyboardStateMonitor(Context context, ObservableView observableView) {

    // Registered before any listener can be set, so the state changes made in this constructor are
    // never dispatched.
    observableView.addListener(this);

    // by default soft keyboard is assumed down
    // instead we enquire for the hard keyboard state
    hardKeyboardUp = context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    orientation = context.getResources().getConfiguration().orientation;

    // Always start from KEYBOARD_DOWN. If a hard keyboard is already attached, run the hard
    // transition so the start state becomes HARD_KEYBOARD_UP.
    setState(STATE_KEYBOARD_DOWN);
    if (hardKeyboardUp) {
      onHardKeyboardChange(false);
    }
  }

  /**
   * Receives the change in hard keyboard state
   */
  public void onConfigurationChanged(Configuration newConfig) {

    // first try to handle the hardware keyboard change
    if ((newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) != hardKeyboardUp) {
      // A hard keyboard change wins. An orientation change arriving in the same configuration is
      // not handled as one.
      setHardKeyboardUp(newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
    }
    else if (newConfig.orientation != orientation) {
      // orientation chagned (i.e. fullscreen)
      if (state == STATE_SOFT_KEYBOARD_UP) {

        // restore the keyboard
        processTransition(false, true);
      }
    }
    // Recorded on every call. The field starts from the context's orientation, so the first call
    // compares the new orientation against it.
    orientation = newConfig.orientation;
  }

  /**
   * Saves the state of the components to the bundle. Call this method in the
   * onSaveInstanceState to save the state
   */
  public void saveState(Bundle outState) {
    // Only UNKNOWN_UNSTABLE is written. In every other state the bundle gets nothing from this
    // class.
    if (state == STATE_UNKNOWN_UNSTABLE) {
      outState.putInt("state", state);
      outState.putBoolean("wasSoftKeyboardUp", wasSoftKeyboardUp);
    }
  }

  /**
   * Reconstructs the state based on what was previously save. Call this method
   * to restore the state.
   */
  public void restoreState(Bundle savedInstanceState) {
    // Missing keys fall back to the current values, so this re-applies the current state and still
    // notifies the listener.
    applyState(savedInstanceState.getInt("state", state), savedInstanceState.getBoolean("wasSoftKeyboardUp", wasSoftKeyboardUp));
  }

  /**
   * Receives soft keyboard changes
   */
  @Override
  public void onVisibilityChanged(boolean visible) {
    // Repeated callbacks with the same visibility are dropped in setSoftKeyboardUp.
    setSoftKeyboardUp(visible);
  }

  /**
   * High level method to call to set a new state
   */
  private void setState(int newState) {
    // Always clears wasSoftKeyboardUp. Only the two settle-to-down transitions pass true.
    applyState(newState, false);
  }

  /**
   * Applies the state and installs the new state
   */
  private void applyState(int newState, boolean wasSoftKeyboardUp) {
    // apply to user facing state first
    switch (newState) {
    case STATE_KEYBOARD_DOWN:
      keyboardState = KeyboardState.KEYBOARD_DOWN;
      break;
    case STATE_HARD_KEYBOARD_UP:
    case STATE_HARD_KEYBOARD_UP_INVALID:
      keyboardState = KeyboardState.HARD_KEYBOARD_UP;
      break;
    case STATE_SOFT_KEYBOARD_UP:
      keyboardState = KeyboardState.SOFT_KEYBOARD_UP;
      break;
    case STATE_UNKNOWN:
    case STATE_UNKNOWN_UNSTABLE:
    case STATE_HARD_KEYBOARD_UP_UNSTABLE:
      // we are unable to determine the keyboard state
      keyboardState = KeyboardState.UNKNOWN;
      break;
    }

    // update current internal state
    state = newState;

    // update our 'was soft keyboard up' flag
    this.wasSoftKeyboardUp = wasSoftKeyboardUp;

    // Fires on every applyState, even when the state did not change.
    if (listener != null) {
      listener.onStateChanged(keyboardState, wasSoftKeyboardUp);
    }
  }

  /**
   * Dispatches a keyboard change
   *
   * @param visible true if the change came from the soft keyboard
   */
  private void onHardKeyboardChange(boolean visible) {
    // The argument is true for soft keyboard changes despite this method's name.
    // hardwareConfigChange is always false from here.
    processTransition(visible, false);
  }

  /**
   * Processes the new transition state - both the hard and soft keyboard
   * transitions are observed and here the entire state space is resolved
   */
  private void processTransition(boolean softKeyboardChange, boolean hardwareConfigChange) {
    // The keyboard flags must already hold their new values when this runs, because each case
    // reads them.
    switch (state) {
    case STATE_KEYBOARD_DOWN:
      if (softKeyboardChange) {
        Assertions.check(BuildFlags.DEBUG && (softKeyboardUp && !hardKeyboardUp), "Soft keyboard is not up; " + describeTransition(softKeyboardChange));
        // from down to soft keyboard up
        setState(STATE_SOFT_KEYBOARD_UP);
      }
      else {
        Assertions.check(BuildFlags.DEBUG && (hardKeyboardUp && !softKeyboardUp), "Hard keyboard is not up; " + describeTransition(softKeyboardChange));
        // from down to hard keyboard up
        setState(STATE_HARD_KEYBOARD_UP);
      }
      break;
    case STATE_SOFT_KEYBOARD_UP:
      // The orientation case is checked before the soft keyboard case. Only onConfigurationChanged
      // passes true here.
      if (hardwareConfigChange) {
        // orientation changed while the soft keyboard was up
        Assertions.check(BuildFlags.DEBUG && (!hardKeyboardUp && softKeyboardUp), "Hard keyboard should be down and soft up; " + describeTransition(softKeyboardChange));
        // The next soft keyboard hide settles to KEYBOARD_DOWN with wasSoftKeyboardUp true.
        setState(STATE_UNKNOWN_UNSTABLE);
      }
      else if (softKeyboardChange) {
        Assertions.check(BuildFlags.DEBUG && (!hardKeyboardUp && !softKeyboardUp), "One or both of the hard and soft keyboard is visible; " + describeTransition(softKeyboardChange));
        // from soft keyboard up to
        // keyboard down
        setState(STATE_KEYBOARD_DOWN);
      }
      else {
        Assertions.check(BuildFlags.DEBUG && (hardKeyboardUp && softKeyboardUp), "One or both of the hard and soft keyboard is not visible; " + describeTransition(softKeyboardChange));
        // A hard keyboard attached while the soft one is up. The next soft hide moves to
        // HARD_KEYBOARD_UP_INVALID.
        setState(STATE_HARD_KEYBOARD_UP_UNSTABLE);
      }
      break;
    case STATE_HARD_KEYBOARD_UP:
      // from hard keyboard up to keyboard down
      Assertions.check((BuildFlags.DEBUG && !softKeyboardChange) && !hardKeyboardUp && !softKeyboardUp, "Only hard keyboard should transit from visible to hidden but something else happened; "
          + describeTransition(softKeyboardChange));
      // Any change while the hard keyboard is up returns to KEYBOARD_DOWN.
      setState(STATE_KEYBOARD_DOWN);
      break;
    case STATE_HARD_KEYBOARD_UP_UNSTABLE:
      Assertions.check(BuildFlags.DEBUG && softKeyboardChange && hardKeyboardUp && !softKeyboardUp, "Problem in unstable state; " + describeTransition(softKeyboardChange));
      setState(STATE_HARD_KEYBOARD_UP_INVALID);
      break;
    case STATE_UNKNOWN_UNSTABLE:
      // settle back to keyboard down, remembering that the soft keyboard was up
      Assertions.check(BuildFlags.DEBUG && softKeyboardChange && !hardKeyboardUp && !softKeyboardUp, "Problem in unstable state; " + describeTransition(softKeyboardChange));
      applyState(STATE_KEYBOARD_DOWN, true);
      break;
    case STATE_HARD_KEYBOARD_UP_INVALID:
      if (softKeyboardChange) {
        Assertions.check(BuildFlags.DEBUG && hardKeyboardUp && softKeyboardUp, "Only hard keyboard should transit from visible to hidden but something else happened; "
            + describeTransition(softKeyboardChange));
        // The soft keyboard reappeared over the hard one. Its next hide returns to
        // HARD_KEYBOARD_UP_INVALID.
        setState(STATE_UNKNOWN);
      }
      else {
        Assertions.check(BuildFlags.DEBUG && !hardKeyboardUp && !softKeyboardUp, "Only hard keyboard should transit from visible to hidden but something else happened; "
            + describeTransition(softKeyboardChange));
        // The hard keyboard was removed. Report down and tell the listener the soft keyboard had
        // been up.
        applyState(STATE_KEYBOARD_DOWN, true);
      }
      break;
    case STATE_UNKNOWN:
      Assertions.check(BuildFlags.DEBUG && softKeyboardChange && hardKeyboardUp && !softKeyboardUp, "Only hard keyboard should transit from visible to hidden but something else happened; "
          + describeTransition(softKeyboardChange));
      setState(STATE_HARD_KEYBOARD_UP_INVALID);
      break;
    }
  }

  private String describeTransition(boolean softKeyboardChange) {
    return "State transition from: " + state + " softKeyboardChange = " + softKeyboardChange + " isHardKeyboardUp = " + hardKeyboardUp + " isSoftKeyboardUp = " + softKeyboardUp;
  }

  /**
   * The flag is set before dispatch so processTransition sees the new value. Unchanged values
   * cause no transition.
   */
  private void setHardKeyboardUp(boolean hardKeyboardUp) {
    if (this.hardKeyboardUp != hardKeyboardUp) {
      this.hardKeyboardUp = hardKeyboardUp;

      // inform of the change
      onHardKeyboardChange(false);
    }
  }

  /**
   * Same rule as setHardKeyboardUp, but dispatched as a soft keyboard change.
   */
  private void setSoftKeyboardUp(boolean softKeyboardUp) {
    if (softKeyboardUp != this.softKeyboardUp) {
      this.softKeyboardUp = softKeyboardUp;

      // inform of the change
      onHardKeyboardChange(true);
    }
  }

  // simple listener to use
  public static interface KeyboardStateListener {
    void onStateChanged(KeyboardState state, boolean wasSoftKeyboardUp);
  }

  /**
   * Replaces any previous listener and null stops dispatch. The current state is not delivered on
   * registration.
   */
  public void setListener(KeyboardStateListener listener) {
    this.listener = listener;
  }
}
