package app.ads;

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

    public void add(T row) {
        getTable().insert(row);
    }

    public void clear() {
        getTable().executeSql(null);
    }
}
