/*
 * Column catalogs for nine tables. Each is a nested class holding an enum named Column, whose
 * constants pair a SQL column name with its type clause. toString joins the two into the form a
 * column takes in a CREATE TABLE statement. getColumnName returns the bare name, and
 * getAbsoluteColumnName prefixes the table name, which keeps names such as _id distinct when two
 * tables are joined. Every enum repeats the same fields and methods; only the table prefix and the
 * constants differ.
 */
package app.ads;

public class DbColumns {
    /**
     * Columns of the table whose absolute names use the prefix "thread".
     */
    public static class ThreadColumns {
        public enum Column {
            /**
             * values() returns constants in declaration order, so any statement built from it
             * lists columns in this order. Adding new constants at the end keeps the ordinal of
             * each existing one unchanged.
             */
            ID("_id", "INTEGER PRIMARY KEY")
            ,LATEST_CONVERSATION_ITEM_ID("latest_conversation_item_id", "INTEGER")
            ,ADDRESS_ID("address_id", "INTEGER")
            ,DRAFT_MESSAGE("draft_message", "TEXT DEFAULT NULL")
            ,DRAFT_IMAGE_PATH("draft_image_url", "TEXT DEFAULT NULL")
            ,UNREAD_COUNT("unread_count", "INTEGER DEFAULT 0")
            ,THREAD_TYPE("thread_type", "INTEGER");

            // the column name and its actual sql datatype (TEXT, INTEGER, etc.)
            private String columnName;
            private String columnType;

            /**
             * Each constant is built once with its pair, and neither field is reassigned after
             * this constructor.
             */
            Column(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            /**
             * Use this rather than the constant's own name, which can differ: DRAFT_IMAGE_PATH
             * maps to the column draft_image_url.
             */
            public String getColumnName() {
                return columnName;
            }
            public String getAbsoluteColumnName() {
                // Example: UNREAD_COUNT gives "thread.unread_count".
                return "thread" + "." + columnName;
            }

            @Override
            public String toString() {
                // Example: UNREAD_COUNT yields "unread_count INTEGER DEFAULT 0". Concatenating a
                // constant into a string therefore inserts its full definition, not just its name.
                return columnName + " " + columnType;
            }

            /**
             * Returns the whole clause, including constraints and defaults, for example "INTEGER
             * DEFAULT 0", not only the storage type.
             */
            public String getColumnType() {
                return columnType;
            }
        }
    }

    /**
     * Columns of the contact_address table. ADDRESS is the only column declared NOT NULL.
     */
    public static class ContactAddressColumns {
        public enum Column {
            /**
             * NATIVE_CONTACT_ID and NATIVE_ADDRESS_ID default to -1 rather than NULL, so a row
             * inserted without them reads back -1. ONNET_STATUS defaults to 1 and
             * NATIVE_PICTURE_VERSION to 0.
             */
            ID("_id", "INTEGER PRIMARY KEY")
            , NATIVE_CONTACT_ID("native_contact_id", "INTEGER DEFAULT -1")
            , NATIVE_ADDRESS_ID("native_address_id", "INTEGER DEFAULT -1")
            , ADDRESS("address", "TEXT NOT NULL")
            , ADDRESS_E164("address_e164", "TEXT DEFAULT NULL")
            , ADDRESS_TYPE("address_type", "INTEGER")
            , ONNET_STATUS("onnet_status", "INTEGER DEFAULT 1")
            , SERVER_SYNC_STATE("server_sync_state", "INTEGER")
            , SERVER_PICTURE_URL("server_picture_url", "TEXT DEFAULT NULL")
            , NATIVE_PICTURE_VERSION("native_picture_version", "INTEGER DEFAULT 0")
            , NATIVE_FIRST_NAME("native_first_name", "TEXT DEFAULT NULL")
            , NATIVE_LAST_NAME("native_last_name", "TEXT DEFAULT NULL")
            , SERVER_FIRST_NAME("server_first_name", "TEXT DEFAULT NULL")
            , SERVER_LAST_NAME("server_last_name", "TEXT DEFAULT NULL")
            , ADDRESS_LABEL("address_label", "INTEGER")
            , CUSTOM_ADDRESS_LABEL("custom_address_label", "TEXT DEFAULT NULL");
            // the column name and its actual sql datatype (TEXT, INTEGER, etc.)
            private String columnName;

            private String columnType;

            Column(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }
            public String getAbsoluteColumnName() {
                // Example: ADDRESS_E164 gives "contact_address.address_e164".
                return "contact_address" + "." + columnName;
            }

            @Override
            public String toString() {
                // Example: ADDRESS yields "address TEXT NOT NULL".
                return columnName + " " + columnType;
            }

            public String getColumnType() {
                return columnType;
            }

        }
    }

    /**
     * Columns of the conversation_item table.
     */
    public static class ConversationItemColumns {
        public enum Column {
            /**
             * SERVER_EXTERNAL_ID is TEXT, while NATIVE_EXTERNAL_ID is INTEGER. When omitted on
             * insert, SYNC_STATE becomes 1, and DURATION, CONNECTED and ERROR_CODE become 0.
             */
            ID("_id", "INTEGER PRIMARY KEY")
            , CONTACT_ADDRESS_ID("contact_address_id", "INTEGER")
            , METHOD("method", "INTEGER")
            , SERVER_EXTERNAL_ID("server_external_id", "TEXT")
            , NATIVE_EXTERNAL_ID("native_external_id", "INTEGER")
            , DIRECTION("direction", "INTEGER")
            , MESSAGE_TEXT("message_text", "TEXT DEFAULT NULL")
            , GROUP_LOCAL_ID("group_local_id", "INTEGER")
            , SYNC_STATE("sync_state", "INTEGER DEFAULT 1")
            , TIMESTAMP("timestamp", "INTEGER")
            , DURATION("duration", "INTEGER DEFAULT 0")
            , CONNECTED("connected", "INTEGER DEFAULT 0")
            , MEDIA_URL("media_url", "TEXT DEFAULT NULL")
            , ERROR_CODE("error_code", "INTEGER DEFAULT 0")
            , ERROR_MESSAGE("error_message", "TEXT DEFAULT NULL")
            , CALL_ID("call_id", "TEXT DEFAULT NULL")
            , MESSAGE_STATE("message_state", "INTEGER")
            , MESSAGE_TYPE("message_type", "INTEGER");

            // the column name and its actual sql datatype (TEXT, INTEGER, etc.)
            private String columnName;

            private String columnType;

            Column(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }
            public String getAbsoluteColumnName() {
                // Example: MESSAGE_STATE gives "conversation_item.message_state".
                return "conversation_item" + "." + columnName;
            }

            @Override
            public String toString() {
                // Example: TIMESTAMP yields "timestamp INTEGER", with no default, so an omitted
                // value is stored as NULL.
                return columnName + " " + columnType;
            }

            public String getColumnType() {
                return columnType;
            }

        }
    }

    /**
     * Columns of the table whose absolute names use the prefix "groups".
     */
    public static class GroupColumns {
        public enum Column {
            /**
             * GROUP_ACTIVE defaults to 1 when omitted. The other columns have no default and store
             * NULL.
             */
            ID("_id", "INTEGER PRIMARY KEY")
            , GROUP_ADDRESS("group_address", "TEXT")
            , GROUP_ADDRESS_TYPE("group_address_type", "INTEGER")
            , GROUP_NAME("group_name", "TEXT")
            , GROUP_IMAGE_PATH("group_image_path", "TEXT")
            , GROUP_ACTIVE("group_active", "INTEGER DEFAULT 1");

            // the column name and its actual sql datatype (TEXT, INTEGER, etc.)
            private String columnName;

            private String columnType;

            Column(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }
            public String getAbsoluteColumnName() {
                return "groups" + "." + columnName;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }

            public String getColumnType() {
                return columnType;
            }

        }
    }

    /**
     * Columns of group_members, each row pairing a group_id with a contact_address_id.
     */
    public static class GroupMemberColumns {
        public enum Column {
            /**
             * Both link columns are plain INTEGER; their type clauses carry no REFERENCES
             * constraint.
             */
            ID("_id", "INTEGER PRIMARY KEY")
            , GROUP_ID("group_id", "INTEGER")
            , CONTACT_ADDRESS_ID("contact_address_id", "INTEGER");

            // the column name and its actual sql datatype (TEXT, INTEGER, etc.)
            private String columnName;

            private String columnType;

            Column(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }
            public String getAbsoluteColumnName() {
                // Example: GROUP_ID gives "group_members.group_id".
                return "group_members" + "." + columnName;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }

            public String getColumnType() {
                return columnType;
            }

        }
    }

    /**
     * Columns of the tiles table.
     */
    public static class TileColumns {
        public enum Column {
            /**
             * TILE_TYPE defaults to 0 when omitted, while TILE_ORDER has no default.
             */
            ID("_id", "INTEGER PRIMARY KEY")
            , ADDRESS_ID("address_id", "INTEGER")
            , TILE_ORDER("tile_order", "INTEGER")
            , TILE_TYPE("tile_type", "INTEGER DEFAULT 0");

            // the column name and its actual sql datatype (TEXT, INTEGER, etc.)
            private String columnName;

            private String columnType;

            Column(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }
            public String getAbsoluteColumnName() {
                // Example: TILE_ORDER gives "tiles.tile_order".
                return "tiles" + "." + columnName;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }

            public String getColumnType() {
                return columnType;
            }

        }
    }

    /**
     * Columns of the purchases table. Its key is the text column orderId, not an integer _id.
     */
    public static class PurchaseColumns {
        public enum Column {
            /**
             * Names here are returned exactly as written, including the camelCase "orderId".
             */
            ORDER_ID("orderId", "TEXT PRIMARY KEY")
            , SIGNED_DATA("signed_data", "TEXT")
            , SIGNATURE("signature", "TEXT")
            , STATE("state", "INTEGER");

            // the column name and its actual sql datatype (TEXT, INTEGER, etc.)
            private String columnName;

            private String columnType;

            Column(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }
            public String getAbsoluteColumnName() {
                // Example: ORDER_ID gives "purchases.orderId".
                return "purchases" + "." + columnName;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }

            public String getColumnType() {
                return columnType;
            }

        }
    }

    /**
     * Columns of the user_info table: one row per text user_id, with a single text info value.
     */
    public static class UserInfoColumns {
        public enum Column {
            /**
             * Neither constant has a default, so an insert that omits info stores NULL.
             */
            USER_ID("user_id", "TEXT PRIMARY KEY")
            , INFO("info", "TEXT");

            // the column name and its actual sql datatype (TEXT, INTEGER, etc.)
            private String columnName;

            private String columnType;

            Column(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }
            public String getAbsoluteColumnName() {
                return "user_info" + "." + columnName;
            }

            @Override
            public String toString() {
                return columnName + " " + columnType;
            }

            public String getColumnType() {
                return columnType;
            }

        }
    }

    /**
     * Columns of the error_reports table.
     */
    public static class ErrorReportColumns {
        public enum Column {
            /**
             * Several names are camelCase, such as errorName and errorCode, and getColumnName
             * returns them exactly as written.
             */
            ID("_id", "INTEGER PRIMARY KEY")
            , TIMESTAMP("timestamp", "INTEGER")
            , ERROR_NAME("errorName", "TEXT")
            , ERROR_CODE("errorCode", "INTEGER")
            , ERROR_MESSAGE("errorMessage", "TEXT")
            , OPERATION("operation", "TEXT")
            , PARAMETERS("parameters", "TEXT")
            , BODY("body", "TEXT")
            , VERSION("version", "TEXT");

            // the column name and its actual sql datatype (TEXT, INTEGER, etc.)
            private String columnName;

            private String columnType;

            Column(String columnName, String columnType) {
                this.columnName = columnName;
                this.columnType = columnType;
            }

            public String getColumnName() {
                return columnName;
            }
            public String getAbsoluteColumnName() {
                // Example: ERROR_CODE gives "error_reports.errorCode".
                return "error_reports" + "." + columnName;
            }

            @Override
            public String toString() {
                // Example: VERSION yields "version TEXT".
                return columnName + " " + columnType;
            }

            public String getColumnType() {
                return columnType;
            }

        }
    }

}
