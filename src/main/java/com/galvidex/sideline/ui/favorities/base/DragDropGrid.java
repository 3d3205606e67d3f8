/*
 * Lays its children out row by row in square cells whose side is the width divided by the column
 * count, and lets a long press pick one up and drag it. The intercept handler arms this view as a
 * long-press runnable, which marks the pressed child as dragged; moves shift that child by the
 * finger's delta, and a release raises dragPending and schedules a DragDropTimerTask on the shared
 * timer. The static prepareForDrop, performDrop and finishDrop depend on running in that order:
 * the first sets dropIndex, the second swaps children using it and notifies the listener, and the
 * third clears the drag state.
 */
package com.galvidex.sideline.ui.favorities.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import app.ads.DragDropTimerTask;
import app.ads.SharedTimer;

/**
 * A grid of square cells whose items can be moved: a long press picks an item up, it follows the
 * finger, and when it is let go it swaps places with the item in the cell under its centre
 * (DragDropTimerTask, then prepare, perform and finish on this grid's handler), telling its
 * DropListener.
 */
public class DragDropGrid extends ViewGroup implements Runnable {

    /**
     * Hears of an item moved from one index of the grid to another.
     */
    public interface DropListener {
        void onDrop(DragDropGrid grid, int from, int to);
    }

    /**
     * Only the XML constructor keeps this default of 3; the other constructor replaces it.
     */
    private int columnCount = 3;
    private DropListener dropListener;
    /**
     * -1 means nothing is picked up, which also turns the custom drawing order off.
     */
    private int dragIndex = -1;
    private Handler handler = new Handler();
    private boolean dragPending;
    private View draggedView;
    private View pressedView;
    private int dropIndex = -1;
    private float lastX;
    private float lastY;

    public static void prepareForDrop(DragDropGrid grid) {
        View view = grid.draggedView;
        // The target is the cell under the dragged view's centre, with the column clamped into
        // range and the index capped at the last child; with width 300 and 3 columns the cells are
        // 100 pixels, so a centre at (250, 130) is column 2, row 1, index 5, which becomes 4 when
        // only five children exist.
        int cell = grid.getWidth() / grid.columnCount;
        int column = Math.min(grid.columnCount - 1, Math.max(0, (view.getLeft() + view.getWidth() / 2) / cell));
        int row = Math.max(0, (view.getTop() + view.getHeight() / 2) / cell);
        grid.dropIndex = Math.min(grid.getChildCount() - 1, row * grid.columnCount + column);
    }

    public static void performDrop(DragDropGrid grid, boolean animate, boolean snap) {
        if (grid.dragIndex != grid.dropIndex) {
            // The higher index is removed first so the lower one stays valid, then the high view
            // is inserted at low and the low view at high; dragging 1 onto 4 puts the old child 4
            // at position 1 and the old child 1 at position 4.
            int low = Math.min(grid.dragIndex, grid.dropIndex);
            int high = Math.max(grid.dragIndex, grid.dropIndex);
            View lowView = grid.getChildAt(low);
            View highView = grid.getChildAt(high);
            grid.removeViewAt(high);
            grid.removeViewAt(low);
            grid.addView(highView, low);
            grid.addView(lowView, high);
            if (grid.dropListener != null) {
                grid.dropListener.onDrop(grid, grid.dragIndex, grid.dropIndex);
            }
        }
        // animate restores the full alpha that pickup lowered to 0.7; snap requests a layout, and
        // onLayout skips the view for as long as draggedView still refers to it.
        if (animate) {
            grid.draggedView.setAlpha(1f);
        }
        if (snap) {
            grid.requestLayout();
        }
    }

    /**
     * Clearing draggedView lets the next ACTION_DOWN start a new press, since
     * onInterceptTouchEvent only arms one while it is null.
     */
    public static void finishDrop(DragDropGrid grid) {
        grid.draggedView = null;
        grid.dragIndex = -1;
        grid.dropIndex = -1;
    }

    public static boolean isDragPending(DragDropGrid grid) {
        return grid.dragPending;
    }

    public static void setDragPending(DragDropGrid grid, boolean dragPending) {
        grid.dragPending = dragPending;
    }

    public static Handler getHandler(DragDropGrid grid) {
        return grid.handler;
    }

    public static int getCenterX(DragDropGrid grid) {
        return grid.getWidth() / 2;
    }

    public DragDropGrid(Context context, int columnCount, DropListener dropListener) {
        super(context);
        this.columnCount = columnCount;
        this.dropListener = dropListener;
        setChildrenDrawingOrderEnabled(true);
    }

    public DragDropGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = width / columnCount;
        measureChildren(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY));
        // The height is the row count rounded up times the cell size, so 7 children in 3 columns
        // give 3 rows.
        setMeasuredDimension(width, ((getChildCount() + columnCount - 1) / columnCount) * cell);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = (r - l) / columnCount;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The dragged child is not placed, so it keeps the offsets from the moves until the
            // drop.
            if (child != draggedView) {
                int left = (i % columnCount) * cell;
                int top = (i / columnCount) * cell;
                child.layout(left, top, left + cell, top + cell);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && draggedView == null) {
            lastX = ev.getX();
            lastY = ev.getY();
            pressedView = findChildAt((int) lastX, (int) lastY);
            // The pickup runs only if the finger stays down for the long-press timeout, because up
            // and cancel remove the pending runnable.
            handler.postDelayed(this, ViewConfiguration.getLongPressTimeout());
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            handler.removeCallbacks(this);
            // An item let go before it moved is dropped where it is.
            if (draggedView != null) {
                onTouchEvent(ev);
            }
        }
        // Once an item is picked up, returning true sends the rest of the gesture to onTouchEvent.
        return draggedView != null;
    }

    /**
     * The long press: picks up the pressed item.
     */
    @Override
    public void run() {
        // pressedView is null when the press landed outside every child, and then nothing is
        // picked up.
        if (pressedView != null) {
            draggedView = pressedView;
            dragIndex = indexOfChild(draggedView);
            draggedView.setAlpha(0.7f);
            invalidate();
            // The finger now moves the item, not the pages.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * With dragIndex 1 and four children, the drawing order is 0, 2, 3, 1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The picked item is drawn last, over the others.
        return dragIndex < 0 || i < dragIndex ? i : i == childCount - 1 ? dragIndex : i + 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (draggedView == null) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Shifts by the delta since the previous event and then records the new position,
                // so offsets are not applied twice.
                draggedView.offsetLeftAndRight((int) (ev.getX() - lastX));
                draggedView.offsetTopAndBottom((int) (ev.getY() - lastY));
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // dragPending is raised before the drop task is scheduled with no delay, and
                // isDragPending lets that task read it.
                dragPending = true;
                SharedTimer.getTimer().schedule(new DragDropTimerTask(this, true, true), 0);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the first child whose current bounds contain the point, or null if none does.
     */
    private View findChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }
}
