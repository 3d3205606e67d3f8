package app.ads;

import android.os.Message;

import java.util.List;

/**
 * Rows of one table, read and written through its TableDao.
 */
public abstract class SqlRepository<T extends Validatable<T>> {

    public abstract TableDao<T> getTable();

    public TableDao<T> getDao() {
        return getTable();
    }

    public List<T> query(String where) {
        return getTable().findWhere(where);
    }

    /**
     * Tells the listeners of 1002 (AdContainerController) which row this store got.
     */
    public void add(T row) {
        getTable().insert(row);
        StoreAction<T> action = new StoreAction<T>(this);
        action.setItem(row);
        Message message = Message.obtain();
        message.what = 1002;
        message.obj = action;
        RequestService.getInstance().dispatch(message);
    }

    public void clear() {
        getTable().executeSql(null);
    }
}
