/*
 * Generic SQLite table access. Subclasses supply columns, table name, helper and row binding and
 * reading; the constructor derives CREATE, INSERT, UPDATE, SELECT and DELETE text and creates the
 * table. insert, insertAll and delete each run in their own transaction that logs and swallows
 * exceptions, so a failure rolls back the call without reaching the caller. Queries append
 * optional WHERE, ORDER BY and LIMIT clauses to the select text.
 */
package app.ads;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class TableDao<E extends Validatable<E>>
{
    protected String createSql;
    protected String deleteSql;
    protected String insertSql;
    protected String selectSql;
    protected String updateSql;
    
    protected TableDao() {
        // buildSql runs inside the base constructor, before subclass field initializers, so
        // getColumns, getTableName and getHelper must not depend on subclass instance fields.
        this.buildSql();
    }
    
    /**
     * A null or "" limit returns s unchanged; "10" gives s + " LIMIT 10".
     */
    protected static String appendLimit(final String s, final String str) {
        String string = s;
        if (str != null) {
            string = s;
            if (!str.equals("")) {
                string = s + " LIMIT " + str;
            }
        }
        return string;
    }
    
    /**
     * A null or "" order returns s unchanged; "name" gives s + " ORDER BY name".
     */
    protected static String appendOrderBy(final String s, final String str) {
        String string = s;
        if (str != null) {
            string = s;
            if (!str.equals("")) {
                string = s + " ORDER BY " + str;
            }
        }
        return string;
    }
    
    /**
     * TextUtils.isEmpty treats null and "" alike, leaving s unchanged; otherwise the condition is
     * appended as raw SQL text.
     */
    protected static String appendWhere(final String s, final String str) {
        String string = s;
        if (!TextUtils.isEmpty((CharSequence)str)) {
            string = s + " WHERE " + str;
        }
        return string;
    }
    
    /**
     * Hook that runs after the insert statement, inside the caller's transaction; empty by
     * default.
     */
    protected void afterInsert(final E e, final SQLiteDatabase sqLiteDatabase) {
    }
    
    /**
     * Must bind values in the order of the insert column list, which skips AUTOINCREMENT columns,
     * starting at index 1.
     */
    protected abstract void bindValues(final E p0, final SQLiteStatement p1);
    
    /**
     * Hook that runs before the statement is bound; empty by default.
     */
    protected void beforeInsert(final E e, final SQLiteDatabase sqLiteDatabase) {
    }
    
    // Builds the table's SQL statements from its columns and creates the table if needed.
    // Auto-increment columns are left out of the insert and update statements.
    protected void buildSql() {
        String columnDefs = "";
        String insertColumns = "";
        String placeholders = "";
        String assignments = "";
        String selectColumns = "";
        for (int i = 0; i < this.getColumns().length; i++) {
            String separator;
            // Column definitions and select columns use this separator; the insert and update
            // lists add commas based on emptiness instead, since a skipped last column would
            // otherwise leave a trailing comma.
            if (i == this.getColumns().length - 1) {
                separator = "";
            }
            else {
                separator = ", ";
            }
            final ColumnDef columnDef = this.getColumns()[i];
            columnDefs = columnDefs + columnDef.getName() + " " + columnDef.getType() + " " + columnDef.getJoinedOptions() + separator;
            selectColumns = selectColumns + columnDef.getName() + separator;
            if (!columnDef.hasOption("AUTOINCREMENT")) {
                insertColumns = (insertColumns.isEmpty() ? "" : insertColumns + ", ") + columnDef.getName();
                placeholders = (placeholders.isEmpty() ? "" : placeholders + ", ") + "?";
                assignments = (assignments.isEmpty() ? "" : assignments + ", ") + columnDef.getName() + " = ?";
            }
        }
        // Example: columns id INTEGER with options PRIMARY KEY and AUTOINCREMENT, plus name TEXT
        // with no options, give "CREATE TABLE IF NOT EXISTS t(id INTEGER PRIMARY KEY
        // AUTOINCREMENT, name TEXT )".
        this.createSql = "CREATE TABLE IF NOT EXISTS " + this.getTableName() + "(" + columnDefs + ")";
        // For the same columns this gives "INSERT INTO t(name) VALUES(?)", because id is skipped.
        this.insertSql = "INSERT INTO " + this.getTableName() + "(" + insertColumns + ") VALUES(" + placeholders + ")";
        // Has no WHERE, so callers must append one or every row is updated.
        this.updateSql = "UPDATE " + this.getTableName() + " SET " + assignments;
        this.selectSql = "SELECT " + selectColumns + " FROM " + this.getTableName();
        this.deleteSql = "DELETE FROM " + this.getTableName();
        // Opens a writable database during construction.
        this.getHelper().getWritableDatabase().execSQL(this.getCreateSql());
    }
    
    protected abstract ColumnDef[] getColumns();
    
    protected String getCreateSql() {
        return this.createSql;
    }
    
    protected String getDeleteSql() {
        return this.deleteSql;
    }
    
    protected abstract SQLiteOpenHelper getHelper();
    
    protected String getInsertSql() {
        return this.insertSql;
    }
    
    protected String getSelectSql() {
        return this.selectSql;
    }
    
    protected abstract String getTableName();
    
    /**
     * Returns the condition, without the WHERE keyword, that delete uses to match e.
     */
    protected abstract String getWhereClause(final E p0);
    
    public void insert(final E e) {
        final SQLiteDatabase writableDatabase = this.getHelper().getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            this.insertRow(e, writableDatabase);
            writableDatabase.setTransactionSuccessful();
        }
        catch (Exception ex) {
            AppLogger.getInstance().logError(AppLogger.LogArea.BASIC, ex.toString());
        }
        finally {
            writableDatabase.endTransaction();
        }
    }
    
    public void insertAll(final List<E> list) {
        final SQLiteDatabase writableDatabase = this.getHelper().getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            // All rows share one transaction, so one failing row rolls back the whole list.
            this.insertAllInTx(list, writableDatabase);
            writableDatabase.setTransactionSuccessful();
        }
        catch (Exception ex) {
            AppLogger.getInstance().logError(AppLogger.LogArea.BASIC, ex.toString());
        }
        finally {
            writableDatabase.endTransaction();
        }
    }
    
    /**
     * Opens no transaction of its own; the caller supplies one, as insertAll does.
     */
    public void insertAllInTx(final List<E> list, final SQLiteDatabase sqLiteDatabase) {
        for (final E e : list) {
            this.insertRow(e, sqLiteDatabase);
        }
    }
    
    public void insertRow(final E e, final SQLiteDatabase sqLiteDatabase) {
        // Compiled once per row and closed even if binding or execute throws; afterInsert then
        // does not run.
        final SQLiteStatement compileStatement = sqLiteDatabase.compileStatement(this.getInsertSql());
        this.beforeInsert(e, sqLiteDatabase);
        try {
            this.bindValues(e, compileStatement);
            compileStatement.execute();
        }
        finally {
            compileStatement.close();
        }
        this.afterInsert(e, sqLiteDatabase);
    }
    
    protected abstract E readRow(final Cursor p0);
    
    public void delete(final E e) {
        // A null or empty condition from getWhereClause yields a plain DELETE FROM, which removes
        // every row.
        this.executeSql(this.getWhereClause(e));
    }
    
    /**
     * s is a WHERE condition for the delete statement, not a full SQL statement.
     */
    public void executeSql(final String s) {
        final SQLiteDatabase writableDatabase = this.getHelper().getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            this.executeSqlWithDb(s, writableDatabase);
            writableDatabase.setTransactionSuccessful();
        }
        catch (Exception ex) {
            AppLogger.getInstance().logError(AppLogger.LogArea.BASIC, ex.toString());
        }
        finally {
            writableDatabase.endTransaction();
        }
    }
    
    public void executeSqlWithDb(final String s, final SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(appendWhere(this.getDeleteSql(), s));
    }
    
    /**
     * The shorthands pass null for the parts they omit, and the append helpers skip null parts.
     */
    public List<E> findAll() {
        return this.findWhere(null);
    }
    
    public List<E> findWhere(final String s) {
        return this.findWithLimit(s, null);
    }
    
    public List<E> findWithLimit(final String s, final String s2) {
        return this.findWithLimitOrder(s, s2, null);
    }
    
    /**
     * Parameter order here is where, limit, order; queryRows takes where, database, limit, order.
     */
    public List<E> findWithLimitOrder(final String s, final String s2, final String s3) {
        return this.queryRows(s, this.getHelper().getReadableDatabase(), s2, s3);
    }
    
    public List<E> queryRows(final String where, final SQLiteDatabase sqLiteDatabase, final String limit, final String orderBy) {
        final ArrayList list = new ArrayList();
        // Clauses go WHERE, then ORDER BY, then LIMIT, the order SQLite needs; where "a=1", order
        // "b" and limit "5" give SELECT ... WHERE a=1 ORDER BY b LIMIT 5.
        final Cursor rawQuery = sqLiteDatabase.rawQuery(appendLimit(appendOrderBy(appendWhere(this.getSelectSql(), where), orderBy), limit), (String[])null);
        try {
            while (rawQuery.moveToNext()) {
                list.add(this.readRow(rawQuery));
            }
        }
        finally {
            // Closed even if readRow throws; a query with no rows returns an empty list.
            rawQuery.close();
        }
        return (List<E>)list;
    }
}
