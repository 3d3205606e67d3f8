/*
 * Passes touches to the grid's gesture detector first. When the detector does not handle a release
 * or cancel, it snaps the grid to the nearest page, treating the touched view's width as one page.
 */
package app.ads;

import android.view.MotionEvent;
import android.view.View;

import com.galvidex.sideline.ui.favorities.base.PagedDragDropGrid;

public class PagedTouchListener implements View.OnTouchListener {

    final PagedDragDropGrid grid;

    public PagedTouchListener(PagedDragDropGrid grid) {
        this.grid = grid;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        boolean handled = PagedDragDropGrid.getGestureDetector(grid).onTouchEvent(ev);

        if (!handled && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            int scrollX = grid.getScrollX();
            // Rounds the scroll offset to the nearest page. For example, with a width of 1080 and
            // scrollX 600, (600+540)/1080 = 1, so page 1; with scrollX 500, 1040/1080 = 0. Returns
            // true because the snap counts as handling the event.
            int scrollCol = (scrollX + v.getMeasuredWidth()/2)/v.getMeasuredWidth();
            grid.scrollToPage(scrollCol);
            return true;
        }
        return handled;
    }
}
