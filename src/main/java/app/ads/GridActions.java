/*
 * Contract for a drag-and-drop grid: an enabled state, an animation state, reset, the
 * begin/end/drop drag steps and the current drag position.
 */
package app.ads;

public interface GridActions {
    boolean isEnabled();
    boolean isAnimating();
    void reset();
    void beginDrag();
    void endDrag();
    void onDrop();
    int getDragPosition();
}
