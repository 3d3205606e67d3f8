/*
 * Tracks which list rows are on screen and tells a listener when each tracked item enters or
 * leaves view. updateImpressions compares each item's stored visibility with the ListView's
 * current visible range. On a change it fires onItemVisible or onItemHidden, then stores the new
 * state. syncVisibility copies stored state from one item list to another, matching items by
 * position.
 */
package app.ads;

import android.view.View;
import android.widget.ListView;

import java.util.List;

public class ListImpressionHelper {

   /**
    * Marks one list position. Equality and ordering use only the position, so two items at the
    * same position match whatever their visibility.
    */
   public static class ImpressionItem implements Comparable {
     protected int position;
     protected boolean visible ;

     public ImpressionItem(int position) {
       this.position = position;
     }

     public boolean isVisible() {
       return visible;
     }

     public void setVisible(boolean visible) {
       this.visible = visible;
     }

     public int getPosition() {
       return position;
     }

     public int comparePosition(ImpressionItem i1){
       return Integer.valueOf(position).compareTo(Integer.valueOf(i1.getPosition()));
     }

     @Override
     public int compareTo(Object o) {
       return comparePosition((ImpressionItem) o);
     }

     @Override
     public boolean equals(Object o){
       if(!(o instanceof ImpressionItem)) return false;
       return position == ((ImpressionItem) o).getPosition();
     }

     @Override
     public String toString(){
       return "MessageMarker [position = " + position + " isVisible = " + visible + "]";
     }
   }

  public interface ImpressionListener<T extends ImpressionItem> {
    public void onItemVisible(View view, T item);
    public void onItemHidden(T item);
  }

  @Deprecated
  public static <T extends ImpressionItem> void updateImpressions(ListView list, List<T> items,
      ImpressionListener<T> listener, boolean strictBounds) {
    // If the list is null then just return.
    if (items == null) {
      return;
    }

    for (int i = 0; i < items.size(); i++) {
      ImpressionItem item = items.get(i);
      // Determines whether this item is currently showing.
      boolean show = strictBounds &&
          (item.getPosition() >= list.getFirstVisiblePosition() && item.getPosition() <= (list.getLastVisiblePosition() - list.getHeaderViewsCount()));

      // If the marker state has changed, then it was either just visible or hidden.
      if (item.isVisible() != show) {
        if (show) {
          AppLogger.getInstance().logDebug(AppLogger.LogArea.INA, "ListImpressionHandler: Sending report for item: " + item);
          // The view passed is the on-screen child when the position is in range; otherwise it is
          // a fresh adapter view (see getItemView).
          listener.onItemVisible(getItemView(item.getPosition(), list), (T) item);
        } else {
          AppLogger.getInstance().logDebug(AppLogger.LogArea.INA, "ListImpressionHandler: Stopping report for item: " + item);
          listener.onItemHidden((T) item);
        }
      }

      // This runs after the listener call, so the listener still sees the item's previous
      // visibility flag.
      if (item.isVisible() != show) {
        AppLogger.getInstance().logDebug(AppLogger.LogArea.INA, "ListImpressionHandler: Setting visibility for: " + item + " visibility = " + show);
        item.setVisible(show);
      }
    }
  }

  /**
   * Each target equal by position to a source item takes that item's visibility. The work is
   * nested over both lists. A null source leaves items unchanged.
   */
  public static <T extends ImpressionItem> void syncVisibility(List<T> items, List<T> source) {
    if (source == null) {
      return;
    }
    for(T origin : source) {
      for(T target : items) {
        if(origin.equals(target)) {
          target.setVisible(origin.isVisible());
        }
      }
    }
  }

  public static View getItemView(int position, ListView list) {
    final int firstPosition = list.getFirstVisiblePosition();
    // The last position comes from the child count. For example, first 5 with 4 children gives 8.
    final int lastPosition = firstPosition + list.getChildCount() - 1;

    // Outside the on-screen range, the adapter builds a new, unattached view instead of returning
    // a child.
    if ((position < firstPosition) || (position > lastPosition)) {
      return list.getAdapter().getView(position, null, list);
    } else {
      // The child index adds the header count. For example, position 6, first 5 and one header
      // give child 2.
      final int childIndex = position - firstPosition + list.getHeaderViewsCount();
      return list.getChildAt(childIndex);
    }
  }

}
