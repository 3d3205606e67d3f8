package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/**
 * Utility functions to work with SQLite databases and cursors.
 */
public class DbUtils2 {
    /**
     * Close the Cursor if not null.
     *
     * @param cursor cursor
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Close the managed database if not null.
     *
     * @param database a managed database
     */
    public static void release(ManagedDatabase<?> database) {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Create table using SQL FOREIGN KEY constraint. This method only supports single reference to a foreign key.
     *
     * @param tableName           the name of the table
     * @param columns             the table columns
     * @param foreignKey          the name of the column used as a foreign key
     * @param referenceKeyTable   the name of the table being referenced
     * @param referenceKeyColumn  the name of the column from the table being referenced
     * @param referenceKeyActions reference key actions
     * @param uniqueColumns       the columns which must be unique
     * @return create table sql string.
     */
    public static String createTableWithSingleReference(final String tableName,
                                                        final Enum<?>[] columns,
                                                        final String foreignKey,
                                                        final String referenceKeyTable,
                                                        final String referenceKeyColumn,
                                                        final String referenceKeyActions,
                                                        final String[] uniqueColumns) {
        // Wraps each single reference argument in a one-element array.
        return createTableWithForeignKeys(tableName,
                columns,
                new String[]{foreignKey},
                new String[]{referenceKeyTable},
                new String[]{referenceKeyColumn},
                new String[]{referenceKeyActions},
                uniqueColumns);
    }

    /**
     * Create table using comma delimited definition.
     *
     * @param tableName the name of the table
     * @param columns   the table columns
     * @return create table sql string.
     */
    public static String createTable(final String tableName, final Enum<?>[] columns) {
        // Column definitions come from each enum's toString. For example, table t with columns A
        // and B gives "CREATE TABLE IF NOT EXISTS t ( A, B ) ".
        return "CREATE TABLE IF NOT EXISTS " + tableName + " ( " + TextUtils.join(", ", columns) + " ) ";
    }

    /**
     * Create table using SQL FOREIGN KEY constraint. This method also supports multiple references to foreign keys.
     *
     * @param tableName          the name of the table
     * @param columns            the table columns
     * @param foreignKeys        the arrays of columns used as foreign keys
     * @param referenceKeyTables the arrays of tables being referenced
     * @param referenceKeyNames  the arrays of columns from the tables being referenced
     * @param uniqueColumns      the columns which must be unique
     */
    public static String createTableWithReferences(String tableName, Enum<?>[] columns,
                                                   String[] foreignKeys, String[] referenceKeyTables,
                                                   String[] referenceKeyNames, String[] uniqueColumns) {

        // Builds the table without any reference actions.
        return createTableWithForeignKeys(tableName, columns, foreignKeys, referenceKeyTables, referenceKeyNames, null, uniqueColumns);
    }

    /**
     * Create table using SQL FOREIGN KEY constraint. This method also supports multiple references to foreign keys.
     *
     * @param tableName           the name of the table
     * @param columns             the table columns
     * @param foreignKeys         the arrays of columns used as foreign keys
     * @param referenceKeyTables  the arrays of tables being referenced
     * @param referenceKeyNames   the arrays of columns from the tables being referenced
     * @param referenceKeyActions the arrays of actions to be performed on the foreign key
     * @param uniqueConstraints   the columns which must be unique
     */
    public static String createTableWithForeignKeys(String tableName, Enum<?>[] columns,
                                                    String[] foreignKeys, String[] referenceKeyTables,
                                                    String[] referenceKeyNames, String[] referenceKeyActions,
                                                    String[] uniqueConstraints) {

        StringBuilder stringBuilder = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName)
                .append(" ( ")
                .append(TextUtils.join(", ", columns));

        // Foreign key i pairs with referenceKeyTables[i] and referenceKeyNames[i], so all three
        // arrays must have the same length.
        if (foreignKeys != null && foreignKeys.length > 0) {
            Assertions.check(BuildFlags.DEBUG && referenceKeyTables != null && referenceKeyTables.length == foreignKeys.length,
                    "referenceKeyTable is empty or has invalid length");

            Assertions.check(BuildFlags.DEBUG && referenceKeyNames != null && referenceKeyNames.length == foreignKeys.length,
                    "referenceKeyColumn is empty or has invalid length");

            for (int index = 0; index < foreignKeys.length; index += 1) {
                stringBuilder.append(", FOREIGN KEY ( ")
                        .append(foreignKeys[index]).append(" ) REFERENCES ")
                        .append(referenceKeyTables[index]).append(" ( ")
                        .append(referenceKeyNames[index]).append(" ) ");

                // Actions are optional per key: with a null or shorter actions array, the trailing
                // keys get none. For example, key g referencing groups(_id) with "ON DELETE
                // CASCADE" appends ", FOREIGN KEY ( g ) REFERENCES groups ( _id ) ON DELETE
                // CASCADE".
                if (referenceKeyActions != null && index < referenceKeyActions.length) {
                    stringBuilder.append(referenceKeyActions[index]);
                }
            }
        }

        // All unique columns form one composite constraint, not one constraint per column.
        if (uniqueConstraints != null && uniqueConstraints.length > 0) {
            stringBuilder.append(", UNIQUE ( ").append(TextUtils.join(", ", uniqueConstraints)).append(" ) ");
        }
        stringBuilder.append(" ) ");

        return stringBuilder.toString();
    }

    /**
     * Create index using columns.
     *
     * @param unique      should the index be unique or not
     * @param tableName   the name of the table to create the index on
     * @param column      the column to create the index on
     * @param whereClause the partial index clause
     * @return the generated index creation SQL
     */
    public static String createIndex(boolean unique, String tableName, String column, String whereClause) {
        // Same as the multi-column form with a one-element column list.
        return createIndexForColumns(unique, tableName, Collections.singletonList(column), whereClause);
    }

    /**
     * Create index using columns.
     *
     * @param unique      should the index be unique or not
     * @param tableName   the name of the table to create the index on
     * @param columns     the columns to create the index on
     * @param whereClause the partial index clause
     * @return the generated index creation SQL
     */
    public static String createIndexForColumns(boolean unique, String tableName, List<String> columns, String whereClause) {
        StringBuilder stringBuilder = new StringBuilder("CREATE ");

        if (unique) {
            stringBuilder.append("UNIQUE ");
        }

        // The index name comes from the table and columns in order. For example, table msgs on
        // columns a, b gives msgs_a_b_index, while b, a gives a different name.
        String indexName = tableName + "_" + TextUtils.join("_", columns) + "_index";

        stringBuilder.append("INDEX IF NOT EXISTS ")
                .append(indexName)
                .append(" ON ")
                .append(tableName)
                .append(" ( ")
                .append(TextUtils.join(", ", columns))
                .append(" ) ");

        // A null or empty where clause creates a full index instead of a partial one.
        if (!TextUtils.isEmpty(whereClause)) {
            stringBuilder.append(" WHERE ")
                    .append(whereClause);
        }
        return stringBuilder.toString();
    }

    /**
     * Copy the named database file to the external storage directory.
     *
     * @param context      the context used to locate the database
     * @param databaseName the name of the database to copy
     * @return false if the storage is not writable or the copy failed, true otherwise
     */
    public static boolean backupDatabase(Context context, String databaseName) {
        final int bufferSize = 4096;

        File fileDestination = Environment.getExternalStorageDirectory();

        // Returns false early when external storage is not writable.
        if (!fileDestination.canWrite()) {
            return false;
        }

        try {
            FileInputStream sourceStream = null;
            FileOutputStream destinationStream = null;

            try {
                File currentDB = context.getDatabasePath(databaseName);

                if (currentDB.canRead()) {
                    // The backup name is the database file name plus ".db", so "messages" becomes
                    // "messages.db".
                    File backupDB = new File(fileDestination, currentDB.getName() + ".db");

                    // Any previous backup of the same name is replaced.
                    if (backupDB.exists()) {
                        backupDB.delete();
                    }

                    backupDB.createNewFile();

                    if (backupDB.canWrite()) {
                        sourceStream = new FileInputStream(currentDB);
                        destinationStream = new FileOutputStream(backupDB);

                        byte[] buffer = new byte[bufferSize];

                        int length;
                        // Copies in 4096-byte chunks until read returns -1 at end of stream.
                        while ((length = sourceStream.read(buffer)) != -1) {
                            destinationStream.write(buffer, 0, length);
                        }
                    }
                }

                return true;
            } finally {
                // The streams are closed in finally. An exception from close is caught below, and
                // the method then returns false.
                if (null != sourceStream) {
                    sourceStream.close();
                }

                if (null != destinationStream) {
                    destinationStream.close();
                }
            }
        } catch (Exception ex) {
            // Any I/O or security exception is printed and reported as false.
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Retrieve the database column as a string value or return empty string.
     */
    public static String getStringOrEmpty(Cursor cursor, int columnIndex) {
        // A null column value is returned as an empty string.
        String result = cursor.getString(columnIndex);

        return (result != null) ? result : "";
    }

    /**
     * Check whether or not the cursor is valid.
     *
     * @param cursor the cursor to check for rows
     * @return true the cursor data is valid, false otherwise
     */
    public static boolean hasRows(Cursor cursor) {
        // Null, closed and empty cursors all count as having no rows.
        return cursor != null && !cursor.isClosed() && cursor.getCount() > 0;
    }

    /**
     * Check whether or not the cursor is valid and move to the first or last row.
     *
     * @param cursor the cursor to check for rows
     * @return true the cursor data is valid, false otherwise
     */
    public static boolean hasRowsAndMove(Cursor cursor) {
        // Moves only a cursor that sits before the first row or after the last row. A cursor
        // already on a row keeps its position.
        if (hasRows(cursor)) {
            if (cursor.isBeforeFirst()) {
                return cursor.moveToFirst();
            } else if (cursor.isAfterLast()) {
                return cursor.moveToLast();
            }
            return true;
        }
        return false;
    }
}
