/*
 * Timer task that, while the grid still has a drag pending, clears that flag and posts a
 * DragDropFinishTask to the grid's handler, so the drop runs on the handler's thread rather than
 * the timer's.
 */
package app.ads;

import com.galvidex.sideline.ui.favorities.base.DragDropGrid;

import java.util.TimerTask;

public class DragDropTimerTask extends TimerTask {
    final DragDropGrid grid;
    final boolean animate;
    final boolean snap;

    public DragDropTimerTask(DragDropGrid grid, boolean animate, boolean snap) {
        this.grid = grid;
        this.animate = animate;
        this.snap = snap;
    }

    @Override
    public void run() {
        // The flag is cleared before posting, so a later run finds nothing pending and posts no
        // second drop.
        if(DragDropGrid.isDragPending(grid)) {
            DragDropGrid.setDragPending(grid, false);
            DragDropGrid.getHandler(grid).post(new DragDropFinishTask(this));
        }
    }
}
