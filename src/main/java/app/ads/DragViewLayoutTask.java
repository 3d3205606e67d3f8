/*
 * Lays out the placeholder view at the dragged view's measured size, centred horizontally on the
 * grid's centre X and aligned with the dragged view's top.
 */
package app.ads;

import android.view.View;

import com.galvidex.sideline.ui.favorities.base.DragDropGrid;

public class DragViewLayoutTask implements Runnable {

    final DragDropGrid grid;
    final View draggedView;
    final View placeholderView;

    public DragViewLayoutTask(DragDropGrid grid, View draggedView, View placeholderView) {
        this.grid = grid;
        this.draggedView = draggedView;
        this.placeholderView = placeholderView;
    }

    @Override
    public void run() {
        int width = draggedView.getMeasuredWidth();
        int height = draggedView.getMeasuredHeight();
        // For example, with a centre X of 400 and a width of 120, l = 340 and the right edge is
        // 460.
        int l = DragDropGrid.getCenterX(grid) - width / 2;
        int t = draggedView.getTop();

        placeholderView.layout(l, t, l + width, t + height);
    }
}
