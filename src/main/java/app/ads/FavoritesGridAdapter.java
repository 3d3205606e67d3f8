/*
 * Serves a list of favorite items to a paged grid by mapping a page and slot to a flat list
 * position, computed as pageSize times page plus index. Each view request builds a view and binds
 * it from the item's subtitle, number and priority. A drag swaps two entries and their counts, and
 * a removal drops one entry. Each change is reported by item id to an optional ItemChangeListener.
 */
package app.ads;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.galvidex.sideline.ui.favorities.FavoritiesDraggedItemView;
import com.galvidex.sideline.ui.favorities.FavoritiesItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoritesGridAdapter implements PagedGridAdapter {
    private Context context;
    private int pageSize;
    private int columnCount;
    private int rowCount;
    private List<FavoriteItem> items;
    private ItemChangeListener listener;

    public FavoritesGridAdapter(Context context, int rowCount, int columnCount) {
        this.context = context;
        // pageSize is the stride used by toPosition. A row or column count of zero gives pageSize
        // 0, and getPages then throws ArithmeticException.
        this.pageSize = rowCount * columnCount;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.items = new ArrayList<>();
    }

    @Override
    public int getPageCount() {
        return columnCount;
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public int getColumnCount(){
        return columnCount;
    }

    @Override
    public int getItemCount() {
        return AppUtils.dpToPx(35);
    }

    public void setItems(List<FavoriteItem> items) {
        // Keeps the caller's list reference itself, so later swaps and removals made here change
        // that same list.
        this.items = items;
    }

    public List<FavoriteItem> getItems() {
        return items;
    }

    /**
     * This is the real item count; a null list counts as zero.
     */
    public int getItemCount2() {
        return items != null ? items.size() : 0;
    }

    /**
     * Example: 2 rows by 3 columns gives pageSize 6, so page 1, index 2 maps to position 8.
     */
    public int toPosition(int page, int index) {
        return pageSize * page + index;
    }

    @Override
    public int getPages() {
        // Rounds up the item count over pageSize. With 7 items and pageSize 6: (7-1)/6+1 = 2. With
        // 0 items: (-1)/6+1 = 1, because integer division truncates toward zero.
        return (getItemCount2() - 1) / pageSize + 1;
    }

    @Override
    public int indexOf(int page) {
        // Counts the items from the page's first slot onward, capped at pageSize. With 7 items and
        // pageSize 6, page 0 gives 7 capped to 6, and page 1 gives 1. A page past the end gives
        // zero or a negative value.
        int pageIndex = getItemCount2() - toPosition(page, 0);
        return pageIndex > pageSize ? pageSize : pageIndex;
    }


    @Override
    public boolean hasMorePages() {
        return true;
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public View getViewAt(int page, int index) {
        FavoritiesItemView view = new FavoritiesItemView(context);
        // getItem indexes the list directly, so a page and index outside the list throw
        // IndexOutOfBoundsException.
        FavoriteItem item = (FavoriteItem) getItem(page, index);
        view.bind(item.getSubtitle(), item.getNumber(), item.getPriority());
        return view;
    }

    @Override
    public int getPageOf(int position) {
        return -1;
    }

    @Override
    public void addView(View view, int page, int index) {
        // Rebinds the given view in place instead of creating a new one; the view must be a
        // FavoritiesItemView or the cast fails.
        FavoritiesItemView itemView = (FavoritiesItemView) view;
        FavoriteItem item = (FavoriteItem) getItem(page, index);
        itemView.bind(item.getSubtitle(), item.getNumber(), item.getPriority());
    }

    @Override
    public View findView(Pair<Integer, Integer> position) {
        // position.first is the page and position.second the index; the item is bound into a new
        // dragged-style view.
        FavoriteItem item = (FavoriteItem) getItem(position.first, position.second);
        FavoritiesDraggedItemView itemView = new FavoritiesDraggedItemView(context);
        itemView.bind(item.getSubtitle(), item.getNumber(), item.getPriority());
        return itemView;
    }

    @Override
    public void onItemsInserted(int position, int count) {

    }

    @Override
    public void moveItem(int fromIndex, int toIndex) {

    }

    @Override
    public void layoutItem(int fromPage, int fromIndex, int toPage, int toIndex) {
        FavoriteItem fromItem = (FavoriteItem) getItem(fromPage, fromIndex);
        FavoriteItem toItem = (FavoriteItem) getItem(toPage, toIndex);
        // Counts are read before the swap so each item can take the other's count afterwards.
        // Example: A with count 5 at (0,0) and B with count 2 at (0,3) notify (A.id, 5, B.id, 2);
        // then A gets 2 and B gets 5, so the counts stay with their slots.
        int fromCount = fromItem.getCount();
        int toCount = toItem.getCount();

        Collections.swap(items, toPosition(fromPage, fromIndex), toPosition(toPage, toIndex));
        notifyItemMoved(fromItem.getId(), fromCount, toItem.getId(), toCount);

        fromItem.setCount(toCount);
        toItem.setCount(fromCount);
    }

    private void notifyItemMoved(long id1, int fromIndex, long id2, int toIndex) {
        if (listener != null) {
            listener.onItemMoved(id1, fromIndex, id2, toIndex);
        }
    }

    @Override
    public void swapItems(int page, int index) {
        FavoriteItem item = (FavoriteItem) getItem(page, index);
        // The item is fetched before removal so its id is still available. Removal shifts every
        // later item one position earlier, including items on later pages.
        items.remove(toPosition(page, index));
        notifyItemRemoved(item.getId());
    }

    private void notifyItemRemoved(long id) {
        if (listener != null) {
            listener.onItemRemoved(id);
        }
    }

    @Override
    public Object getItem(int page, int index){
        return items.get(toPosition(page, index));
    }

    public void setListener(ItemChangeListener listener) {
        this.listener = listener;
    }

    /**
     * In onItemMoved the int arguments carry each item's count from before the swap, not a list
     * position.
     */
    public interface ItemChangeListener {
        void onItemRemoved(long id);

        void onItemMoved(long id1, int fromIndex, long id2, int toIndex);

    }

    /**
     * Holds one favorite's data; only count can change after construction, through setCount.
     */
    public static class FavoriteItem {
        private String name;
        private long id;
        private long timestamp;
        private int count;
        private long duration;
        private byte type;
        private byte flags;
        private String title;
        private String subtitle;
        private String number;
        private int priority;

        public FavoriteItem(String name, long id, long timestamp, int count, long duration, byte type, byte flags, String title, String subtitle, String number, int priority) {
            this.id = id;
            this.timestamp = timestamp;
            this.duration = duration;
            this.type = type;
            this.flags = flags;
            this.title = title;
            this.count = count;
            this.subtitle = subtitle;
            this.number = number;
            this.name = name;
            this.priority = priority;
        }

        public long getId() {
            return id;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public int getCount() {
            return count;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getNumber() {
            return number;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public long getDuration() {
            return duration;
        }

        public byte getType() {
            return type;
        }

        public byte getFlags() {
            return flags;
        }

        public String getName() {
            return name;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * Priority counts as set only when positive; zero and negative values mean none.
         */
        public boolean hasPriority() {
            return priority > 0;
        }

    }
}
