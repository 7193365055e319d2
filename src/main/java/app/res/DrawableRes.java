/*
 * Holds int constants used as drawable resource ids. Most entries are literal integers. The
 * ic_file and ic_folder entries instead read their values from the application's generated
 * R.drawable class. The class runs no code and only carries static final fields for other code to
 * read.
 */
package app.res;

/**
 * Final and without instance members, so it serves only as a namespace for the constants below.
 */
public final class DrawableRes {

        /**
         * Fields set from a literal are compile-time constants, so the Java compiler copies the
         * number into each class that reads them. Changing one therefore needs those readers
         * recompiled, and nothing here checks that a number matches a drawable the app actually
         * packages.
         */
        public static final int abc_ab_share_pack_mtrl_alpha=2131230727;
        public static final int abc_action_bar_item_background_material=2131230728;
        public static final int abc_btn_borderless_material=2131230729;
        public static final int abc_btn_check_material=2131230730;
        public static final int abc_btn_check_to_on_mtrl_000=2131230732;
        public static final int abc_btn_check_to_on_mtrl_015=2131230733;
        public static final int abc_btn_colored_material=2131230734;
        public static final int abc_btn_default_mtrl_shape=2131230735;
        public static final int abc_btn_radio_material=2131230736;
        public static final int abc_btn_radio_to_on_mtrl_000=2131230738;
        public static final int abc_btn_radio_to_on_mtrl_015=2131230739;
        public static final int abc_btn_switch_to_on_mtrl_00001=2131230740;
        public static final int abc_btn_switch_to_on_mtrl_00012=2131230741;
        public static final int abc_cab_background_internal_bg=2131230742;
        public static final int abc_cab_background_top_material=2131230743;
        public static final int abc_cab_background_top_mtrl_alpha=2131230744;
        public static final int abc_control_background_material=2131230745;
        public static final int abc_edit_text_material=2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha=2131230751;
        public static final int abc_ic_menu_copy_mtrl_am_alpha=2131230753;
        public static final int abc_ic_menu_cut_mtrl_alpha=2131230754;
        public static final int abc_ic_menu_paste_mtrl_am_alpha=2131230756;
        public static final int abc_ic_menu_selectall_mtrl_alpha=2131230757;
        public static final int abc_ic_menu_share_mtrl_alpha=2131230758;
        public static final int abc_ic_star_black_16dp=2131230760;
        public static final int abc_ic_star_black_36dp=2131230761;
        public static final int abc_ic_star_half_black_16dp=2131230763;
        public static final int abc_ic_star_half_black_36dp=2131230764;
        public static final int abc_item_background_holo_dark=2131230767;
        public static final int abc_item_background_holo_light=2131230768;
        public static final int abc_list_divider_mtrl_alpha=2131230770;
        public static final int abc_list_focused_holo=2131230771;
        public static final int abc_list_longpressed_holo=2131230772;
        public static final int abc_list_pressed_holo_dark=2131230773;
        public static final int abc_list_pressed_holo_light=2131230774;
        public static final int abc_list_selector_background_transition_holo_dark=2131230775;
        public static final int abc_list_selector_background_transition_holo_light=2131230776;
        public static final int abc_list_selector_disabled_holo_dark=2131230777;
        public static final int abc_list_selector_disabled_holo_light=2131230778;
        public static final int abc_list_selector_holo_dark=2131230779;
        public static final int abc_list_selector_holo_light=2131230780;
        public static final int abc_menu_hardkey_panel_mtrl_mult=2131230781;
        public static final int abc_popup_background_mtrl_mult=2131230782;
        public static final int abc_ratingbar_indicator_material=2131230783;
        public static final int abc_ratingbar_small_material=2131230785;
        public static final int abc_scrubber_control_off_mtrl_alpha=2131230786;
        public static final int abc_scrubber_control_to_pressed_mtrl_000=2131230787;
        public static final int abc_scrubber_control_to_pressed_mtrl_005=2131230788;
        public static final int abc_scrubber_primary_mtrl_alpha=2131230789;
        public static final int abc_scrubber_track_mtrl_alpha=2131230790;
        public static final int abc_seekbar_thumb_material=2131230791;
        public static final int abc_seekbar_track_material=2131230793;
        public static final int abc_spinner_mtrl_am_alpha=2131230794;
        public static final int abc_spinner_textfield_background_material=2131230795;
        public static final int abc_switch_thumb_material=2131230796;
        public static final int abc_switch_track_mtrl_alpha=2131230797;
        public static final int abc_tab_indicator_material=2131230798;
        public static final int abc_tab_indicator_mtrl_alpha=2131230799;
        public static final int abc_text_cursor_material=2131230800;
        public static final int abc_textfield_activated_mtrl_alpha=2131230807;
        public static final int abc_textfield_default_mtrl_alpha=2131230808;
        public static final int abc_textfield_search_activated_mtrl_alpha=2131230809;
        public static final int abc_textfield_search_default_mtrl_alpha=2131230810;
        public static final int abc_textfield_search_material=2131230811;
        /**
         * These two take their values from the generated R.drawable fields rather than from a
         * literal, so they follow whatever id the resource build assigns.
         */
        public static final int ic_file= com.melnotro.worldradio.R.drawable.ic_file;
        public static final int ic_folder= com.melnotro.worldradio.R.drawable.ic_folder;
        /**
         * The literal values rise together with the alphabetical order of their names across the
         * whole file.
         */
        public static final int notification_template_icon_bg=2131230934;
        public static final int preference_list_divider_material=2131230949;
    }
