/*
 * Gathers generated resource identifiers for views, layouts and strings under grouped constant
 * names, so adapters and the fragment can use AppResourceIds instead of R directly. Each constant
 * is assigned the matching R value.
 */
package app.ads;

public final class AppResourceIds {

    /**
     * Several of these ids are looked up with findViewById by LogsAdapter, RestrictionsAdapter and
     * RestrictedWsFragment, so removing one breaks those lookups.
     */
    public static final class ViewIds {
        public static final int logs_listview = R.id.logs_listview;
        public static final int restriction_label = R.id.restriction_label;
        public static final int log_data = R.id.log_data;
        public static final int log_time = R.id.log_time;
        public static final int test_fragment = R.id.test_fragment;
        public static final int name = R.id.name;
        public static final int count = R.id.count;
        public static final int title = R.id.title;
        public static final int clear_all_layout = R.id.clear_all_layout;
        public static final int clear_all = R.id.clear_all;
        public static final int save_to_file = R.id.save_to_file;
        public static final int ws_list = R.id.ws_list;

    }

    public static final class LayoutIds {
        public static final int logs_activity = R.layout.logs_activity;
        public static final int log_item = R.layout.log_item;
        public static final int restriction_item_layout = R.layout.restriction_item_layout;
        public static final int restricted_ws_fragment_layout = R.layout.restricted_ws_fragment_layout;
        public static final int preview_layout = R.layout.preview_layout;
    }

    public static final class StringIds {
        /**
         * The constant name differs from its resource: loading refers to the message_loading
         * string, so search by the R name when renaming resources.
         */
        public static final int loading = R.string.message_loading;
        public static final int restricted_ws_title = R.string.restricted_ws_title;
        public static final int app_name = R.string.app_name;

        public static final int clear_all = R.string.clear_all;
        public static final int save_to_file = R.string.save_to_file;

    }


}
