package app.ads;

import android.database.AbstractCursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a value with a success flag. Nothing ties the two, so a value may be present even when
 * unsuccessful.
 * Built from column names instead, it is a cursor over rows of objects (the conversation list).
 * Rows are kept by reference, so a row changed after it was added shows through.
 */
class ResultHolder<T> extends AbstractCursor {
    private final T value;
    private final boolean successful;
    private String[] columns;
    private final List<Object[]> rows = new ArrayList<Object[]>();

    ResultHolder(T value, boolean successful) {
        this.value = value;
        this.successful = successful;
    }

    ResultHolder(String[] columns) {
        this(null, false);
        this.columns = columns;
    }

    public void addRow(Object[] row) {
        rows.add(row);
    }

    public void setField(int row, int column, Object fieldValue) {
        rows.get(row)[column] = fieldValue;
    }

    /**
     * Tells the observers that rows already added were changed.
     */
    public void commit() {
        onChange(false);
    }

    public Object getValue(int column) {
        return rows.get(getPosition())[column];
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public String[] getColumnNames() {
        return columns;
    }

    @Override
    public String getString(int column) {
        Object field = getValue(column);
        return field == null ? null : field.toString();
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public int getInt(int column) {
        return (int) getLong(column);
    }

    @Override
    public long getLong(int column) {
        Object field = getValue(column);
        return field == null ? 0 : ((Number) field).longValue();
    }

    @Override
    public float getFloat(int column) {
        return (float) getDouble(column);
    }

    @Override
    public double getDouble(int column) {
        Object field = getValue(column);
        return field == null ? 0 : ((Number) field).doubleValue();
    }

    @Override
    public boolean isNull(int column) {
        return getValue(column) == null;
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    public T getValue() {
        return this.value;
    }
}
