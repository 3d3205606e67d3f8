/*
 * Holds nothing but int constants, grouped into six nested classes by resource kind, with no state
 * and no methods. Each field is static final with a literal initializer, so javac copies its value
 * into every class that reads it. A changed number therefore reaches those callers only after they
 * are recompiled. The same name can appear in two groups with different values, as
 * refresh_period_dialog does in LayoutRes and StringRes, so a reference must name the nested
 * class.
 */
package app.ads;

/**
 * Every member is a static nested class holding static fields, so nothing here needs an instance;
 * callers write forms such as AppResources.IdRes.main.
 */
public final class AppResources {

    

    /**
     * Its two values are adjacent, 2131492864 and 2131492865, and as compile-time constants they
     * can serve as switch case labels.
     */
    public static final class IntegerRes {
        
        
        public static final int ad_test_suport_options = 2131492864;
        
        
        public static final int logging_options = 2131492865;
    }

    /**
     * No two fields here share a value, so a switch over these constants compiles without
     * duplicate case labels. Values come in runs that do not follow declaration order: none is
     * 2131623947, while the two adjust_ fields declared after it are 2131623945 and 2131623946.
     */
    public static final class IdRes {
        
        
        public static final int none = 2131623947;
        
        
        public static final int adjust_height = 2131623945;
        
        
        public static final int adjust_width = 2131623946;

        
        /**
         * This field and the ones through checked_text_view fall between 2131624034 and
         * 2131624055, and none of them uses 2131624040 to 2131624047. ad_container, declared
         * second, holds the lowest of these values.
         */
        public static final int progressbar = 2131624035;
        
        
        public static final int ad_container = 2131624034;

        
        public static final int version = 2131624051;
        
        
        public static final int ad_provider = 2131624036;
        
        
        public static final int my_list = 2131624052;
        
        
        public static final int ad_date = 2131624037;
        
        
        public static final int ad_type = 2131624038;
        
        
        public static final int itemInfo = 2131624054;
        
        
        public static final int browser = 2131624049;
        
        
        public static final int main = 2131624048;
        
        
        public static final int ad_capture = 2131624039;
        
        
        public static final int bt_save = 2131624050;
        
        
        public static final int itemTitle = 2131624053;
        
        
        public static final int checked_text_view = 2131624055;

        
        /**
         * These four values are consecutive in declaration order, running from 2131624224 up to
         * bt_cancel at 2131624227.
         */
        public static final int et_code_id = 2131624224;
        
        
        public static final int et_code_iso2 = 2131624225;
        
        
        public static final int et_code_iso3 = 2131624226;
        
        
        public static final int bt_cancel = 2131624227;

        
        /**
         * Together with layout_default, tv_default, cb_default and bt_done this forms the run
         * 2131624430 to 2131624434, though the declarations are out of order. bt_generator and
         * et_device_id sit just below at 2131624416 and 2131624415.
         */
        public static final int edit_text_input = 2131624430;
        
        
        public static final int bt_generator = 2131624416;
        
        
        public static final int et_device_id = 2131624415;

        
        public static final int cb_default = 2131624433;
        
        
        public static final int tv_default = 2131624432;
        
        
        public static final int bt_done = 2131624434;
        
        
        public static final int layout_default = 2131624431;
        
        
        /**
         * et_ip, et_lat and et_long are consecutive in declaration order, 2131624330 to
         * 2131624332.
         */
        public static final int et_ip = 2131624330;

        
        public static final int et_lat = 2131624331;
        
        
        public static final int et_long = 2131624332;
        
        
        /**
         * served_by is one above story_video_view_host, which is declared after it.
         */
        public static final int served_by = 2131624316;
        
        
        public static final int story_video_view_host = 2131624315;
        
        
        /**
         * From here to webview_container the nine fields cover 2131624259 to 2131624267 once each,
         * but ivFlurryPic, at the bottom of that range, is declared third.
         */
        public static final int full_screen_container = 2131624265;

        
        public static final int llBranding = 2131624264;
        
        
        public static final int ivFlurryPic = 2131624259;
        
        
        public static final int ivFlurryBrandingLogo = 2131624261;
        
        
        public static final int tvFlurryLrecHeadline = 2131624260;
        
        
        public static final int btnFlurryCTA = 2131624263;
        
        
        public static final int tvFlurrySource = 2131624262;
        
        
        public static final int close_button = 2131624267;
        
        
        public static final int webview_container = 2131624266;
    }

    /**
     * Every value here is distinct, and sorting the fields by name in plain character order also
     * sorts them by value, from ad_border at 2130837632 up to unmute at 2130838983.
     */
    public static final class DrawableRes {
        
        
        public static final int close = 2130837729;
        
        
        public static final int mute = 2130838875;
        
        
        public static final int unmute = 2130838983;

        
        public static final int progress_large_white = 2130838904;
        
        
        public static final int spinner_white = 2130838969;

        
        public static final int default_300x250 = 2130837872;
        
        
        public static final int ad_border = 2130837632;

        
        /**
         * The three flurry_ values run consecutively, 2130838783 to 2130838785.
         */
        public static final int flurry_button_banner = 2130838783;
        
        
        public static final int flurry_button_lrec = 2130838784;
        
        
        public static final int flurry_gradient_lrec = 2130838785;

        
        /**
         * The four ic_plusone_ values fill 2130838829 to 2130838832 in name order, with medium
         * lowest and tall highest, not in declaration order.
         */
        public static final int ic_plusone_standard_off_client = 2130838831;
        
        
        public static final int ic_plusone_small_off_client = 2130838830;
        
        
        public static final int ic_plusone_tall_off_client = 2130838832;
        
        
        public static final int ic_plusone_medium_off_client = 2130838829;

        
        /**
         * From here through common_signin_btn_text_pressed_light, 26 values run consecutively in
         * declaration order, 2130837777 to 2130837802.
         */
        public static final int common_full_open_on_phone = 2130837777;
        
        
        public static final int common_ic_googleplayservices = 2130837778;
        
        
        public static final int common_signin_btn_icon_dark = 2130837779;
        
        
        public static final int common_signin_btn_icon_disabled_dark = 2130837780;
        
        
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837781;
        
        
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837782;
        
        
        public static final int common_signin_btn_icon_disabled_light = 2130837783;
        
        
        public static final int common_signin_btn_icon_focus_dark = 2130837784;
        
        
        public static final int common_signin_btn_icon_focus_light = 2130837785;
        
        
        public static final int common_signin_btn_icon_light = 2130837786;
        
        
        public static final int common_signin_btn_icon_normal_dark = 2130837787;
        
        
        public static final int common_signin_btn_icon_normal_light = 2130837788;
        
        
        public static final int common_signin_btn_icon_pressed_dark = 2130837789;
        
        
        public static final int common_signin_btn_icon_pressed_light = 2130837790;
        
        
        public static final int common_signin_btn_text_dark = 2130837791;
        
        
        public static final int common_signin_btn_text_disabled_dark = 2130837792;
        
        
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837793;
        
        
        public static final int common_signin_btn_text_disabled_focus_light = 2130837794;
        
        
        public static final int common_signin_btn_text_disabled_light = 2130837795;
        
        
        public static final int common_signin_btn_text_focus_dark = 2130837796;
        
        
        public static final int common_signin_btn_text_focus_light = 2130837797;
        
        
        public static final int common_signin_btn_text_light = 2130837798;
        
        
        public static final int common_signin_btn_text_normal_dark = 2130837799;
        
        
        public static final int common_signin_btn_text_normal_light = 2130837800;
        
        
        public static final int common_signin_btn_text_pressed_dark = 2130837801;
        
        
        public static final int common_signin_btn_text_pressed_light = 2130837802;
    }

    /**
     * Values are distinct, and as in DrawableRes the name order matches the value order, from
     * ad_expand at 2130903063 to refresh_period_dialog at 2130903180.
     */
    public static final class LayoutRes {
        
        
        public static final int full_screen = 2130903140;
        
        
        /**
         * ad_expand, ad_history_item, ad_history_view, ad_vast and ad_view fill 2130903063 to
         * 2130903067, though they are declared apart.
         */
        public static final int ad_expand = 2130903063;
        
        
        public static final int ad_view = 2130903067;
        
        
        public static final int location_dialog = 2130903157;
        
        
        public static final int ad_vast = 2130903066;
        
        
        public static final int inneractive_in_feed_video_item = 2130903152;

        
        public static final int flurry_banner = 2130903138;
        
        
        public static final int flurry_lrec = 2130903139;

        
        public static final int ad_history_view = 2130903065;
        
        
        public static final int ad_history_item = 2130903064;

        
        public static final int dialog_ad_country = 2130903127;

        
        public static final int ads_test_mode = 2130903073;
        
        
        public static final int custom_mute_button = 2130903122;
        
        
        /**
         * Shares its name with StringRes.refresh_period_dialog but not its value (2130903180
         * against 2131230760), so importing both groups statically makes the simple name
         * ambiguous.
         */
        public static final int refresh_period_dialog = 2130903180;
        
        
        public static final int adlib_browser = 2130903072;
        
        
        public static final int ads_test_mode_list_item = 2130903074;
        
        
        public static final int random_device_id_dialog = 2130903175;
        
        
        public static final int ip_dialog = 2130903155;
        
        
        public static final int custom_close_button = 2130903121;
    }

    /**
     * Its 60 fields fill 2131230720 to 2131230779, each value used once and none skipped. After
     * create_calendar_message, declaration order no longer follows the values.
     */
    public static final class StringRes {

        /**
         * Declared first but numbered 2131230770, inside the run taken by the fields from
         * invalid_refresh_period onward.
         */
        public static final int adlib_logs_setting = 2131230770;
        
        
        /**
         * 2131230754 lies between create_calendar_message and selected_network in the numbering,
         * though this field is declared near the top.
         */
        public static final int adlib_hash_2 = 2131230754;

        /**
         * From here through create_calendar_message, 34 values ascend by one in declaration order,
         * 2131230720 to 2131230753.
         */
        public static final int common_google_play_services_notification_ticker = 2131230720;
        
        
        public static final int common_google_play_services_notification_needs_installation_title = 2131230721;
        
        
        public static final int common_google_play_services_notification_needs_update_title = 2131230722;
        
        
        public static final int common_android_wear_notification_needs_update_text = 2131230723;
        
        
        public static final int common_google_play_services_needs_enabling_title = 2131230724;
        
        
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230725;
        
        
        public static final int common_google_play_services_install_title = 2131230726;
        
        
        public static final int common_google_play_services_install_text_phone = 2131230727;
        
        
        public static final int common_google_play_services_install_text_tablet = 2131230728;
        
        
        public static final int common_google_play_services_install_button = 2131230729;
        
        
        public static final int common_google_play_services_enable_title = 2131230730;
        
        
        public static final int common_google_play_services_enable_text = 2131230731;
        
        
        public static final int common_google_play_services_enable_button = 2131230732;
        
        
        public static final int common_google_play_services_update_title = 2131230733;
        
        
        public static final int common_android_wear_update_title = 2131230734;
        
        
        public static final int common_google_play_services_update_text = 2131230735;
        
        
        public static final int common_android_wear_update_text = 2131230736;
        
        
        public static final int common_google_play_services_network_error_title = 2131230737;
        
        
        public static final int common_google_play_services_network_error_text = 2131230738;
        
        
        public static final int common_google_play_services_invalid_account_title = 2131230739;
        
        
        public static final int common_google_play_services_invalid_account_text = 2131230740;
        
        
        public static final int common_google_play_services_unknown_issue = 2131230741;
        
        
        public static final int common_google_play_services_unsupported_title = 2131230742;
        
        
        public static final int common_google_play_services_unsupported_text = 2131230743;
        
        
        public static final int common_google_play_services_update_button = 2131230744;
        
        
        public static final int common_signin_button_text = 2131230745;
        
        
        public static final int common_signin_button_text_long = 2131230746;
        
        
        public static final int common_open_on_phone = 2131230747;
        
        
        public static final int store_picture_title = 2131230748;
        
        
        public static final int store_picture_message = 2131230749;
        
        
        public static final int accept = 2131230750;
        
        
        public static final int decline = 2131230751;
        
        
        public static final int create_calendar_title = 2131230752;
        
        
        public static final int create_calendar_message = 2131230753;
        
        
        public static final int selected_network = 2131230755;
        
        
        public static final int cancel = 2131230763;
        
        
        public static final int ok = 2131230777;
        
        
        /**
         * save, done, refresh_period_dialog, use_default, refresh_period, ip and location descend
         * by one, 2131230762 down to 2131230756.
         */
        public static final int save = 2131230762;
        
        
        public static final int done = 2131230761;
        
        
        public static final int refresh_period_dialog = 2131230760;
        
        
        public static final int use_default = 2131230759;
        
        
        public static final int refresh_period = 2131230758;
        
        
        public static final int ip = 2131230757;
        
        
        public static final int location = 2131230756;
        
        
        /**
         * From here to flurry_cta, together with adlib_logs_setting and ok, the fields take
         * 2131230764 to 2131230779 in no declared order.
         */
        public static final int invalid_refresh_period = 2131230764;
        
        
        public static final int loading = 2131230769;
        
        
        public static final int load_fs_ad = 2131230767;
        
        
        public static final int unknown_carrier = 2131230768;
        
        
        public static final int country_list = 2131230766;
        
        
        public static final int adlib_version_number = 2131230765;
        
        
        public static final int core_adx_clientid = 2131230771;
        
        
        public static final int empty_list = 2131230773;
        
        
        public static final int ad_history_toast_message = 2131230774;
        
        
        public static final int history_limit_dialog_title = 2131230775;
        
        
        public static final int image_saved_shortly = 2131230772;
        
        
        public static final int flurry_sponsored = 2131230778;
        
        
        public static final int override_native_ad_display_time = 2131230776;
        
        
        public static final int flurry_cta = 2131230779;
    }
    
    /**
     * Two adjacent values, 2131099650 and 2131099651.
     */
    public static final class XmlRes {
        
        
        public static final int gtm_analytics = 2131099650;
        
        
        public static final int mraid = 2131099651;
    }
}
