/*
 * Contract for the contents of a paged drag-and-drop grid. It covers view lookup by page and index
 * or by an Integer pair cell, page, row and column counts, item access, and reporting item swaps,
 * moves and insertions.
 */
package app.ads;

import android.util.Pair;
import android.view.View;

public interface PagedGridAdapter {
    void addView(View v, int page, int pageIndex);
    void layoutItem(int l, int t, int r, int b);
    View findView(Pair<Integer, Integer> cell);
    int indexOf(int position);
    boolean isFixedSize();
    int getItemCount();
    int getPageCount();
    int getPages();
    int getRowCount();
    int getColumnCount();
    Object getItem(int page, int column);
    View getViewAt(int page, int index);
    void swapItems(int page, int index);
    void moveItem(int dstPage, int srcPage);
    void onItemsInserted(int position, int count);
    boolean hasMorePages();
    int getPageOf(int position);
}
