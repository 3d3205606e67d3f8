package com.galvidex.sideline.ui.favorities.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import app.ads.PagedTouchListener;

/**
 * Pages of the favorites grid side by side, scrolled a whole page at a time: a fling turns the
 * page, any other release snaps to the nearest page (PagedTouchListener).
 */
public class PagedDragDropGrid extends HorizontalScrollView {

    private GestureDetector gestureDetector;
    private int currentPage;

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
    }

    public void scrollToPage(int page) {
        int pageCount = getChildCount() == 0 || getWidth() == 0 ? 1 : Math.max(1, getChildAt(0).getWidth() / getWidth());
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        smoothScrollTo(currentPage * getWidth(), 0);
    }
}
