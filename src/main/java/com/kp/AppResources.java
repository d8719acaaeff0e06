/*
 * Holds fixed int identifiers in two nested groups, Id and Layout, each a flat set of public
 * static final fields that other code reads by name. Most fields get their value in the
 * declaration, so they are compile-time constants that the Java compiler copies into any class
 * that reads them. A few are blank finals that each group's static initializer fills in, so they
 * are read at run time once that group class has been initialized. Within each group the values
 * rise in the same order as the names, no value repeats, and the two groups' ranges do not
 * overlap.
 */
package com.kp;

/**
 * Final outer holder with no members of its own; all values live in the nested classes, and each
 * nested class is initialized on its own the first time one of its non-constant fields is read,
 * because reading a compile-time constant does not trigger class initialization.
 */
public final class AppResources
{
    /**
     * Identifiers spanning 2131230727 (action0) to 2131231108 (wrap_content); every value here is
     * below the lowest Layout value, 2131361792, so an int from this group can never equal one
     * from Layout.
     */
    public static final class Id
    {
        /**
         * From action0 through activity_chooser_view_content the values step by one, 2131230727 to
         * 2131230746, in the same order as the alphabetical names; any added field has to keep the
         * rule that no two fields in this class share a value.
         */
        public static final int action0 = 2131230727;
        public static final int action_bar = 2131230728;
        public static final int action_bar_activity_content = 2131230729;
        public static final int action_bar_container = 2131230730;
        public static final int action_bar_root = 2131230731;
        public static final int action_bar_spinner = 2131230732;
        public static final int action_bar_subtitle = 2131230733;
        public static final int action_bar_title = 2131230734;
        public static final int action_container = 2131230735;
        public static final int action_context_bar = 2131230736;
        public static final int action_divider = 2131230737;
        public static final int action_image = 2131230738;
        public static final int action_menu_divider = 2131230739;
        public static final int action_menu_presenter = 2131230740;
        public static final int action_mode_bar = 2131230741;
        public static final int action_mode_bar_stub = 2131230742;
        public static final int action_mode_close_button = 2131230743;
        public static final int action_text = 2131230744;
        public static final int actions = 2131230745;
        public static final int activity_chooser_view_content = 2131230746;
        /**
         * Blank final without an initializer: it is not a compile-time constant, so it cannot
         * serve as a switch case label and is not inlined into other classes; its value,
         * 2131230747, is assigned by the static block below, and reading the field triggers that
         * initialization.
         */
        public static final int ad_app_icon;
        public static final int ad_bg = 2131230748;
        public static final int ad_body;
        public static final int ad_call_to_action;
        public static final int ad_headline;
        public static final int ad_image;
        public static final int ad_media;

        public static final int add = 2131230754;
        public static final int adjust_height = 2131230756;
        public static final int adjust_width = 2131230757;
        public static final int alertTitle = 2131230758;

        public static final int async = 2131230761;
        public static final int auto = 2131230762;
        public static final int automatic = 2131230763;

        public static final int blocking = 2131230772;
        public static final int bottom = 2131230774;
        public static final int box_count = 2131230775;
        public static final int button = 2131230776;
        public static final int buttonPanel = 2131230777;

        public static final int cancel_action = 2131230779;
        public static final int cancel_button = 2131230780;
        public static final int center = 2131230781;
        public static final int checkbox = 2131230785;
        public static final int chronometer = 2131230786;
        /**
         * This prefixed run is consecutive, 2131230794 through 2131230803, and like the fields
         * around it each one is an inlined constant.
         */
        public static final int com_facebook_body_frame = 2131230794;
        public static final int com_facebook_button_xout = 2131230795;
        public static final int com_facebook_device_auth_instructions = 2131230796;
        public static final int com_facebook_fragment_container = 2131230797;
        public static final int com_facebook_login_fragment_progress_bar = 2131230798;
        public static final int com_facebook_smart_instructions_0 = 2131230799;
        public static final int com_facebook_smart_instructions_or = 2131230800;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131230801;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131230802;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131230803;
        public static final int confirmation_code = 2131230804;
        public static final int contentPanel = 2131230806;
        public static final int custom = 2131230813;
        public static final int customPanel = 2131230814;
        public static final int dark = 2131230818;
        public static final int decor_content_parent = 2131230819;
        public static final int default_activity_button = 2131230820;
        public static final int display_always = 2131230829;
        public static final int edit_query = 2131230833;
        public static final int end_padder = 2131230836;
        public static final int expand_activities_button = 2131230840;
        public static final int expanded_menu = 2131230841;
        public static final int forever = 2131230854;
        public static final int home = 2131230865;
        public static final int icon = 2131230868;
        public static final int icon_group = 2131230869;
        public static final int icon_only = 2131230870;
        public static final int image = 2131230872;
        /**
         * Another blank final, set to 2131230873 in the static block, which keeps it between image
         * (2131230872) and info (2131230875) in both name and value order.
         */
        public static final int imgCancel;
        public static final int info = 2131230875;
        public static final int inline = 2131230876;
        public static final int italic = 2131230878;
        public static final int large = 2131230883;
        public static final int left = 2131230896;
        public static final int light = 2131230898;
        public static final int line1 = 2131230899;
        public static final int line3 = 2131230900;
        public static final int listMode = 2131230901;
        public static final int list_item = 2131230902;
        /**
         * Also assigned in the static block, to 2131230903, which sits between list_item at
         * 2131230902 and media_actions at 2131230907.
         */
        public static final int lnNative;
        public static final int media_actions = 2131230907;
        public static final int message = 2131230916;
        public static final int messenger_send_button = 2131230917;
        public static final int multiply = 2131230920;
        public static final int never_display = 2131230928;
        public static final int none = 2131230929;
        public static final int normal = 2131230931;
        public static final int notification_background = 2131230934;
        public static final int notification_main_column = 2131230935;
        public static final int notification_main_column_container = 2131230936;
        public static final int open_graph = 2131230938;
        public static final int page = 2131230941;

        public static final int parentPanel = 2131230947;
        public static final int progress_bar = 2131230963;
        public static final int progress_circular = 2131230964;
        public static final int progress_horizontal = 2131230965;
        public static final int radio = 2131230968;
        public static final int right = 2131230971;
        public static final int right_icon = 2131230972;
        public static final int right_side = 2131230974;
        public static final int screen = 2131230988;
        public static final int scrollIndicatorDown = 2131230990;
        public static final int scrollIndicatorUp = 2131230991;
        public static final int scrollView = 2131230992;
        public static final int search_badge = 2131230997;
        public static final int search_bar = 2131230998;
        public static final int search_button = 2131230999;
        public static final int search_close_btn = 2131231000;
        public static final int search_edit_frame = 2131231001;
        public static final int search_go_btn = 2131231002;
        public static final int search_mag_icon = 2131231003;
        public static final int search_plate = 2131231004;
        public static final int search_src_text = 2131231005;
        public static final int search_voice_btn = 2131231006;
        public static final int select_dialog_listview = 2131231008;
        public static final int shortcut = 2131231010;
        public static final int small = 2131231015;
        public static final int spacer = 2131231020;
        public static final int split_action_bar = 2131231021;
        public static final int src_atop = 2131231024;
        public static final int src_in = 2131231025;
        public static final int src_over = 2131231026;
        public static final int standard = 2131231027;
        public static final int status_bar_latest_event_content = 2131231034;
        public static final int submenuarrow = 2131231035;
        public static final int submit_area = 2131231036;
        public static final int tabMode = 2131231039;
        public static final int tag_transition_group = 2131231046;
        public static final int text = 2131231047;
        public static final int text2 = 2131231048;
        public static final int textSpacerNoButtons = 2131231049;
        public static final int textSpacerNoTitle = 2131231050;
        public static final int time = 2131231055;
        public static final int title = 2131231057;
        public static final int titleDividerNoCustom = 2131231058;
        public static final int title_template = 2131231064;
        public static final int top = 2131231071;
        public static final int topPanel = 2131231072;
        public static final int uniform = 2131231081;
        public static final int unknown = 2131231082;
        public static final int up = 2131231083;
        public static final int wide = 2131231105;
        /**
         * Holds the largest value in this group, 2131231108.
         */
        public static final int wrap_content = 2131231108;

        /**
         * Runs once when Id is first initialized and assigns each of the eight blank finals
         * exactly once, as Java requires for a static final field with no initializer; leaving one
         * out or assigning one twice is rejected at compile time.
         */
        static
        {
            // The six ad_ values assigned here, 2131230747 and 2131230749 to 2131230753, surround
            // ad_bg's constant 2131230748, so the seven ad_ names form one consecutive run in
            // alphabetical order.
            ad_app_icon = 2131230747;
            ad_body = 2131230749;
            ad_call_to_action = 2131230750;
            ad_headline = 2131230751;
            ad_image = 2131230752;
            ad_media = 2131230753;
            imgCancel = 2131230873;
            lnNative = 2131230903;
        }
    }

    /**
     * Identifiers from 2131361792 to 2131361898, a range wholly above the Id group; as in Id,
     * values increase with the alphabetical order of the names.
     */
    public static final class Layout
    {
        /**
         * The abc_ fields take consecutive values, one per name, from 2131361792 to 2131361817.
         */
        public static final int abc_action_bar_title_item = 2131361792;
        public static final int abc_action_bar_up_container = 2131361793;

        public static final int abc_action_menu_item_layout = 2131361794;
        public static final int abc_action_menu_layout = 2131361795;
        public static final int abc_action_mode_bar = 2131361796;
        public static final int abc_action_mode_close_item_material = 2131361797;
        public static final int abc_activity_chooser_view = 2131361798;
        public static final int abc_activity_chooser_view_list_item = 2131361799;
        public static final int abc_alert_dialog_button_bar_material = 2131361800;
        public static final int abc_alert_dialog_material = 2131361801;
        public static final int abc_alert_dialog_title_material = 2131361802;
        public static final int abc_dialog_title_material = 2131361803;
        public static final int abc_expanded_menu_layout = 2131361804;
        public static final int abc_list_menu_item_checkbox = 2131361805;
        public static final int abc_list_menu_item_icon = 2131361806;
        public static final int abc_list_menu_item_layout = 2131361807;
        public static final int abc_list_menu_item_radio = 2131361808;
        public static final int abc_popup_menu_header_item_layout = 2131361809;
        public static final int abc_popup_menu_item_layout = 2131361810;
        public static final int abc_screen_content_include = 2131361811;
        public static final int abc_screen_simple = 2131361812;
        public static final int abc_screen_simple_overlay_action_mode = 2131361813;
        public static final int abc_screen_toolbar = 2131361814;
        public static final int abc_search_dropdown_item_icons_2line = 2131361815;
        public static final int abc_search_view = 2131361816;
        public static final int abc_select_dialog_material = 2131361817;
        /**
         * Both are blank finals assigned in the static block below, so unlike their neighbours
         * they are not inlined by the compiler, and reading either one initializes Layout.
         */
        public static final int activity_ads;
        public static final int ad_unified;
        public static final int com_facebook_activity_layout = 2131361833;
        public static final int com_facebook_device_auth_dialog_fragment = 2131361834;
        public static final int com_facebook_login_fragment = 2131361835;
        public static final int com_facebook_smart_device_dialog_fragment = 2131361836;
        public static final int com_facebook_tooltip_bubble = 2131361837;

        /**
         * The six messenger_ fields take consecutive values 2131361865 to 2131361870.
         */
        public static final int messenger_button_send_blue_large = 2131361865;
        public static final int messenger_button_send_blue_round = 2131361866;
        public static final int messenger_button_send_blue_small = 2131361867;
        public static final int messenger_button_send_white_large = 2131361868;
        public static final int messenger_button_send_white_round = 2131361869;
        public static final int messenger_button_send_white_small = 2131361870;

        /**
         * The notification_ fields run consecutively from 2131361873 to 2131361887; the fields
         * after them keep climbing to 2131361898.
         */
        public static final int notification_action = 2131361873;
        public static final int notification_action_tombstone = 2131361874;
        public static final int notification_media_action = 2131361875;
        public static final int notification_media_cancel_action = 2131361876;
        public static final int notification_template_big_media = 2131361877;
        public static final int notification_template_big_media_custom = 2131361878;
        public static final int notification_template_big_media_narrow = 2131361879;
        public static final int notification_template_big_media_narrow_custom = 2131361880;
        public static final int notification_template_custom_big = 2131361881;
        public static final int notification_template_icon_group = 2131361882;
        public static final int notification_template_lines_media = 2131361883;
        public static final int notification_template_media = 2131361884;
        public static final int notification_template_media_custom = 2131361885;
        public static final int notification_template_part_chronometer = 2131361886;
        public static final int notification_template_part_time = 2131361887;
        public static final int select_dialog_item_material = 2131361891;
        public static final int select_dialog_multichoice_material = 2131361892;
        public static final int select_dialog_singlechoice_material = 2131361893;
        public static final int support_simple_spinner_dropdown_item = 2131361897;
        public static final int tooltip = 2131361898;

        /**
         * Assigns the two Layout blank finals once at class initialization: activity_ads gets
         * 2131361818, right after abc_select_dialog_material at 2131361817, and ad_unified gets
         * 2131361832, right before the next constant at 2131361833.
         */
        static
        {
            activity_ads = 2131361818;
            ad_unified = 2131361832;
        }
    }

}
