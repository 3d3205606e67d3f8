/*
 * Completes a pending drop on the grid held by a DragDropTimerTask by running its prepare, perform
 * and finish steps in that order, using the task's animate and snap flags.
 */
package app.ads;

import com.galvidex.sideline.ui.favorities.base.DragDropGrid;

class DragDropFinishTask implements Runnable {
    final DragDropTimerTask task;

    DragDropFinishTask(DragDropTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        DragDropGrid.prepareForDrop(task.grid);
        DragDropGrid.performDrop(task.grid, task.animate, task.snap);
        DragDropGrid.finishDrop(task.grid);
    }
}
