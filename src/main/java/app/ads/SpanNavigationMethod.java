/*
 * Movement method for a TextView that makes clickable spans reachable by keys and taps. Arrow keys
 * move a selection between links on the visible lines, and centre or enter activates the one
 * selected link. Taps fire a link on release; when no link is hit, the inherited scrolling handles
 * the event. A long click sets a flag that stops the next release from firing. A static marker
 * span records backward focus entry so navigation can start from the end. onUrlTap and onEmptyTap
 * are the hooks subclasses override.
 */
package app.ads;

import android.annotation.TargetApi;
import android.text.Layout;
import android.text.NoCopySpan;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SpanNavigationMethod extends ScrollingMovementMethod implements View.OnLongClickListener {
    /**
     * A NoCopySpan, so the marker is not carried into copies of the text. One instance is shared
     * by every widget using this class, and its presence means focus arrived backward.
     */
    private static Object focusMarker = new NoCopySpan.Concrete();
    /**
     * Set by onLongClick and cleared by the next press that lands on a link.
     */
    private boolean longPressed;

    @Override
    @TargetApi(11)
    protected boolean handleMovementKey(TextView widget, Spannable
            buffer, int keyCode, int movementMetaState, KeyEvent event) {
        // Only an unmodified first press of centre or enter, with no repeat, tries activation.
        // Everything else, including a failed activation, falls through to the inherited key
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (KeyEvent.metaStateHasNoModifiers(movementMetaState)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            event.getRepeatCount() == 0 && navigateLinks(1, widget, buffer)) {
                        return true;
                    }
                }
        }

        return super.handleMovementKey(widget, buffer, keyCode, movementMetaState, event);
    }

    @Override
    protected boolean up(TextView widget, Spannable buffer) {
        // Up and left both select the previous link (code 2), while down and right select the next
        // one (code 3). When no link qualifies, the inherited handler scrolls.
        if (navigateLinks(2, widget, buffer)) {
            return true;
        }

        return super.up(widget, buffer);
    }

    @Override
    protected boolean down(TextView widget, Spannable buffer) {
        if (navigateLinks(3, widget, buffer)) {
            return true;
        }

        return super.down(widget, buffer);
    }

    @Override
    protected boolean left(TextView widget, Spannable buffer) {
        if (navigateLinks(2, widget, buffer)) {
            return true;
        }

        return super.left(widget, buffer);
    }

    @Override
    protected boolean right(TextView widget, Spannable buffer) {
        if (navigateLinks(3, widget, buffer)) {
            return true;
        }

        return super.right(widget, buffer);
    }

    private boolean navigateLinks(int direction, TextView widget, Spannable buffer) {
        Layout layout = widget.getLayout();
        // The visible band runs from scrollY to scrollY plus height minus vertical padding:
        // scrollY 100, height 400 and padding 20 give 100 to 480. Its lines become a character
        // range from the start of the first line to the end of the last, and only links
        // overlapping that range are candidates.
        int padding = widget.getTotalPaddingTop() + widget.getTotalPaddingBottom();
        int top = widget.getScrollY();
        int scrollBottom = top + widget.getHeight() - padding;
        int areaTop = layout.getLineForVertical(top);
        int areaBot = layout.getLineForVertical(scrollBottom);
        int areaLeft = layout.getLineStart(areaTop);
        int areaRight = layout.getLineEnd(areaBot);
        ClickableSpan[] links = buffer.getSpans(areaLeft, areaRight, ClickableSpan.class);

        int selStart = Selection.getSelectionStart(buffer);
        int selEnd = Selection.getSelectionEnd(buffer);
        int start = Math.min(selStart, selEnd);
        int end = Math.max(selStart, selEnd);

        // No selection but a backward-focus marker: the caret is treated as sitting at the end of
        // the text, so moving back picks the last visible link.
        if (start < 0 && buffer.getSpanStart(focusMarker) >= 0) {
            start = end = buffer.length();
        }

        // A selection past or before the visible range collapses to an empty one. Both directions
        // then choose among all visible links instead of moving relative to the off-screen
        // selection.
        if (start > areaRight) {
            start = end = Integer.MAX_VALUE;
        }

        if (end < areaLeft) {
            start = end = -1;
        }

        switch (direction) {
            case 1:
                // Activation needs a non-empty selection covering exactly one clickable span;
                // otherwise the key falls back to the inherited handling.
                if (start == end) {
                    return false;
                }
                ClickableSpan[] targets = buffer.getSpans(start, end, ClickableSpan.class);
                if (targets.length != 1) {
                    return false;
                }
                targets[0].onClick(widget);
                break;
            case 2:
                // Picks the link with the greatest end that ends before the selection's end, or
                // any visible link when the selection is empty. With links 0-5, 10-15 and 20-25
                // and 20-25 selected, it picks 10-15. The selection is set end first, so the
                // cursor lands at the link's start.
                int beststart = -1, bestend = -1;
                for (int i = 0; i < links.length; i++) {
                    int linkEnd = buffer.getSpanEnd(links[i]);
                    if ((linkEnd >= end && start != end) || linkEnd <= bestend) {
                        continue;
                    }
                    beststart = buffer.getSpanStart(links[i]);
                    bestend = linkEnd;
                }
                if (beststart >= 0) {
                    Selection.setSelection(buffer, bestend, beststart);
                    return true;
                }
                break;

            case 3:
                // Mirror case: it picks the link with the smallest start beyond the selection's
                // start, so with 10-15 selected the same links give 20-25. If bestend is still
                // MAX_VALUE afterwards, nothing qualified.
                beststart = Integer.MAX_VALUE;
                bestend = Integer.MAX_VALUE;
                for (int i = 0; i < links.length; i++) {
                    int linkStart = buffer.getSpanStart(links[i]);
                    if ((linkStart <= start && start != end) || linkStart >= beststart) {
                        continue;
                    }
                    beststart = linkStart;
                    bestend = buffer.getSpanEnd(links[i]);
                }
                if (bestend < Integer.MAX_VALUE) {
                    Selection.setSelection(buffer, beststart, bestend);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Touch coordinates are shifted by padding and scroll into layout coordinates, then
            // mapped to a line and a character offset, and the spans covering that offset are
            // fetched.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                // A release on a link fires it unless a long click came after the press. URL spans
                // go through onUrlTap so subclasses can add behaviour. A press only selects the
                // link to highlight it. Either way the event is consumed and never reaches
                // scrolling.
                if (action == MotionEvent.ACTION_UP && !longPressed) {
                    if (links[0] instanceof URLSpan) {
                        onUrlTap((URLSpan) links[0], widget);
                    } else {
                        links[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    longPressed = false;
                    Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
                }
                return true;
            } else {
                // Touching outside any link clears the selection. A release there also calls
                // onEmptyTap before the inherited handler processes the event.
                Selection.removeSelection(buffer);
                if (action == MotionEvent.ACTION_UP) {
                    onEmptyTap();
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Hook with no default action, called for releases that hit no link.
     */
    protected void onEmptyTap() {
    }

    protected void onUrlTap(URLSpan span, TextView widget) {
        span.onClick(widget);
    }

    @Override
    public void initialize(TextView widget, Spannable text) {
        // Clears the selection and the focus marker when the text is set up with this method, so
        // no earlier link selection or focus state remains.
        Selection.removeSelection(text);
        text.removeSpan(focusMarker);
    }

    @Override
    public void onTakeFocus(TextView view, Spannable text, int dir) {
        Selection.removeSelection(text);

        // Backward focus entry leaves a zero-length marker at 0, which navigateLinks reads as a
        // caret at the end of the text; forward entry removes it.
        if ((dir & View.FOCUS_BACKWARD) != 0) {
            text.setSpan(focusMarker, 0, 0, Spannable.SPAN_POINT_POINT);
        } else {
            text.removeSpan(focusMarker);
        }
    }

    @Override
    public boolean onLongClick(View widget) {
        // Returning false leaves the long click unconsumed, so other long-click handling still
        // runs; the flag only stops the link from firing on the following release.
        longPressed = true;
        return false;
    }
}
