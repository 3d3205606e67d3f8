package com.galvidex.sideline.ui.favorities.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.ads.PageChangeListener;
import app.ads.PagedGridAdapter;
import app.ads.PagedTouchListener;

/**
 * Pages of the favorites grid side by side, scrolled a whole page at a time: a fling turns the
 * page, any other release snaps to the nearest page (PagedTouchListener), and the
 * PageChangeListener hears of each new page. Each page is a DragDropGrid of the adapter's items;
 * an item dropped on another swaps places with it, in the adapter too (layoutItem).
 */
public class PagedDragDropGrid extends HorizontalScrollView implements DragDropGrid.DropListener {

    private GestureDetector gestureDetector;
    private int currentPage;
    private LinearLayout pages;
    private PagedGridAdapter adapter;
    private PageChangeListener pageChangeListener;

    public static GestureDetector getGestureDetector(PagedDragDropGrid grid) {
        return grid.gestureDetector;
    }

    public PagedDragDropGrid(Context context) {
        this(context, null);
    }

    public PagedDragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                scrollToPage(velocityX < 0 ? currentPage + 1 : currentPage - 1);
                return true;
            }
        });
        setOnTouchListener(new PagedTouchListener(this));
        pages = new LinearLayout(context);
        addView(pages);
    }

    public void setAdapter(PagedGridAdapter adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public PagedGridAdapter getAdapter() {
        return adapter;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Builds the pages again from the adapter.
     */
    public void notifyDataSetChanged() {
        pages.removeAllViews();
        for (int page = 0; page < adapter.getPages(); page++) {
            DragDropGrid grid = new DragDropGrid(getContext(), adapter.getColumnCount(), this);
            for (int index = 0; index < adapter.indexOf(page); index++) {
                grid.addView(getView(page, index));
            }
            pages.addView(grid, new LinearLayout.LayoutParams(getWidth(), LayoutParams.WRAP_CONTENT));
        }
    }

    protected View getView(int page, int index) {
        return adapter.getViewAt(page, index);
    }

    @Override
    public void onDrop(DragDropGrid grid, int from, int to) {
        int page = pages.indexOfChild(grid);
        adapter.layoutItem(page, from, page, to);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each page is as wide as the grid.
        for (int i = 0; i < pages.getChildCount(); i++) {
            pages.getChildAt(i).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Pages may have come or gone: the grid stays on its page.
        scrollTo(currentPage * getWidth(), 0);
    }

    public void scrollToPage(int page) {
        int pageCount = adapter == null ? 1 : Math.max(1, adapter.getPages());
        page = Math.max(0, Math.min(page, pageCount - 1));
        if (page != currentPage && pageChangeListener != null) {
            pageChangeListener.onPageChanged(this, page);
        }
        currentPage = page;
        smoothScrollTo(currentPage * getWidth(), 0);
    }
}
