/*
 * Callback that receives the paged grid and the new page index when the grid's page changes.
 */
package app.ads;

import com.galvidex.sideline.ui.favorities.base.PagedDragDropGrid;

public interface PageChangeListener {
    void onPageChanged(PagedDragDropGrid grid, int newPage);
}
