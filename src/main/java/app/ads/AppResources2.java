/*
 * Fixed integer identifiers for string resources, grouped in the nested Strings class. They are
 * compile-time constants, so callers that use them have the values copied into their own code.
 */
package app.ads;

public final class AppResources2 {
    /**
     * Each field pairs a string name with its numeric identifier. Changing a value here changes
     * which resource every caller looks up, without any compile error.
     */
    public static final class Strings {
        public static final int loading = 2131230769;
        public static final int app_name = 2131230784;
        public static final int restricted_ws_title = 2131230921;
        public static final int clear_all = 2131230922;
        public static final int save_to_file = 2131230923;
        public static final int abs__action_bar_home_description = 2131230875;
        public static final int abs__action_bar_up_description = 2131230876;
        public static final int abs__action_menu_overflow_description = 2131230877;

        public static final int abs__action_mode_done = 2131230878;

        public static final int abs__activity_chooser_view_see_all = 2131230879;

        public static final int abs__activitychooserview_choose_application = 2131230880;

        public static final int abs__shareactionprovider_share_with_application = 2131230882;

        public static final int abs__shareactionprovider_share_with = 2131230881;

        public static final int abs__searchview_description_search = 2131230883;

        public static final int abs__searchview_description_query = 2131230884;

        public static final int abs__searchview_description_clear = 2131230885;

        public static final int abs__searchview_description_submit = 2131230886;

        public static final int abs__searchview_description_voice = 2131230887;

        public static final int button_ok = 2131230924;

        public static final int error_server_unreachable = 2131230926;

        public static final int title_server_unreachable = 2131230925;
    }
}
