/*
 * Maps each drawable name to one int ID through public static fields on an abstract class, so
 * callers read values as DrawableResources.name without creating an instance. The fields are
 * declared in alphabetical order of name, and their values rise strictly in that same order, so no
 * two fields share an ID. The fields are static but not final, so every reader sees whatever value
 * is stored at that moment. For the same reason they are not constant expressions and cannot serve
 * as case labels in a switch statement.
 */
package app.resources;

/**
 *  Holds IDs of drawable resources
 */
public abstract class DrawableResources {

	/**
	 * Lowest ID in the class. From here each field is one greater than the one before until a gap
	 * appears, so abc_action_bar_item_background_material is 2131230726 + 1 = 2131230727.
	 */
	public static int abc_ab_share_pack_mtrl_alpha = 2131230726;
	public static int abc_action_bar_item_background_material = 2131230727;
	public static int abc_btn_borderless_material = 2131230728;
	public static int abc_btn_check_material = 2131230729;
	public static int abc_btn_check_material_anim = 2131230730;
	public static int abc_btn_check_to_on_mtrl_000 = 2131230731;
	public static int abc_btn_check_to_on_mtrl_015 = 2131230732;
	public static int abc_btn_colored_material = 2131230733;
	public static int abc_btn_default_mtrl_shape = 2131230734;
	public static int abc_btn_radio_material = 2131230735;
	public static int abc_btn_radio_material_anim = 2131230736;
	public static int abc_btn_radio_to_on_mtrl_000 = 2131230737;
	public static int abc_btn_radio_to_on_mtrl_015 = 2131230738;
	public static int abc_btn_switch_to_on_mtrl_00001 = 2131230739;
	public static int abc_btn_switch_to_on_mtrl_00012 = 2131230740;
	public static int abc_cab_background_internal_bg = 2131230741;
	public static int abc_cab_background_top_material = 2131230742;
	public static int abc_cab_background_top_mtrl_alpha = 2131230743;
	public static int abc_control_background_material = 2131230744;
	public static int abc_dialog_material_background = 2131230745;
	public static int abc_edit_text_material = 2131230746;
	public static int abc_ic_ab_back_material = 2131230747;
	public static int abc_ic_arrow_drop_right_black_24dp = 2131230748;
	public static int abc_ic_clear_material = 2131230749;
	public static int abc_ic_commit_search_api_mtrl_alpha = 2131230750;
	public static int abc_ic_go_search_api_material = 2131230751;
	public static int abc_ic_menu_copy_mtrl_am_alpha = 2131230752;
	public static int abc_ic_menu_cut_mtrl_alpha = 2131230753;
	public static int abc_ic_menu_overflow_material = 2131230754;
	public static int abc_ic_menu_paste_mtrl_am_alpha = 2131230755;
	public static int abc_ic_menu_selectall_mtrl_alpha = 2131230756;
	public static int abc_ic_menu_share_mtrl_alpha = 2131230757;
	public static int abc_ic_search_api_material = 2131230758;
	public static int abc_ic_voice_search_api_material = 2131230759;
	public static int abc_item_background_holo_dark = 2131230760;
	public static int abc_item_background_holo_light = 2131230761;
	public static int abc_list_divider_material = 2131230762;
	public static int abc_list_divider_mtrl_alpha = 2131230763;
	public static int abc_list_focused_holo = 2131230764;
	public static int abc_list_longpressed_holo = 2131230765;
	public static int abc_list_pressed_holo_dark = 2131230766;
	public static int abc_list_pressed_holo_light = 2131230767;
	public static int abc_list_selector_background_transition_holo_dark = 2131230768;
	public static int abc_list_selector_background_transition_holo_light = 2131230769;
	public static int abc_list_selector_disabled_holo_dark = 2131230770;
	public static int abc_list_selector_disabled_holo_light = 2131230771;
	public static int abc_list_selector_holo_dark = 2131230772;
	public static int abc_list_selector_holo_light = 2131230773;
	public static int abc_menu_hardkey_panel_mtrl_mult = 2131230774;
	public static int abc_popup_background_mtrl_mult = 2131230775;
	public static int abc_ratingbar_indicator_material = 2131230776;
	public static int abc_ratingbar_material = 2131230777;
	public static int abc_ratingbar_small_material = 2131230778;
	public static int abc_scrubber_control_off_mtrl_alpha = 2131230779;
	public static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230780;
	public static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230781;
	public static int abc_scrubber_primary_mtrl_alpha = 2131230782;
	public static int abc_scrubber_track_mtrl_alpha = 2131230783;
	public static int abc_seekbar_thumb_material = 2131230784;
	public static int abc_seekbar_tick_mark_material = 2131230785;
	public static int abc_seekbar_track_material = 2131230786;
	public static int abc_spinner_mtrl_am_alpha = 2131230787;
	public static int abc_spinner_textfield_background_material = 2131230788;
	/**
	 * The run breaks here: 2131230788 jumps to 2131230791, so no field in this class holds
	 * 2131230789 or 2131230790.
	 */
	public static int abc_switch_thumb_material = 2131230791;
	public static int abc_switch_track_mtrl_alpha = 2131230792;
	public static int abc_tab_indicator_material = 2131230793;
	public static int abc_tab_indicator_mtrl_alpha = 2131230794;
	public static int abc_text_cursor_material = 2131230795;
	/**
	 * Another break: 2131230795 jumps to 2131230799, leaving 2131230796 to 2131230798 without a
	 * field here. Code that assumes the IDs are contiguous would land on values this class does
	 * not name.
	 */
	public static int abc_textfield_activated_mtrl_alpha = 2131230799;
	public static int abc_textfield_default_mtrl_alpha = 2131230800;
	public static int abc_textfield_search_activated_mtrl_alpha = 2131230801;
	public static int abc_textfield_search_default_mtrl_alpha = 2131230802;
	public static int abc_textfield_search_material = 2131230803;
	public static int abc_vector_test = 2131230804;
	/**
	 * After abc_vector_test at 2131230804 the next value is 2131230807, so 2131230805 and
	 * 2131230806 are unnamed here.
	 */
	public static int avd_hide_password = 2131230807;
	public static int avd_show_password = 2131230808;
	/**
	 * A jump of 22, from 2131230808 to 2131230830; the eight btn_ fields that follow are
	 * contiguous again, ending at 2131230837.
	 */
	public static int btn_checkbox_checked_mtrl = 2131230830;
	public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230831;
	public static int btn_checkbox_unchecked_mtrl = 2131230832;
	public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230833;
	public static int btn_radio_off_mtrl = 2131230834;
	public static int btn_radio_off_to_on_mtrl_animation = 2131230835;
	public static int btn_radio_on_mtrl = 2131230836;
	public static int btn_radio_on_to_off_mtrl_animation = 2131230837;
	/**
	 * Resumes four past 2131230837, and the five design_ fields then run contiguously from
	 * 2131230841 to 2131230845.
	 */
	public static int design_fab_background = 2131230841;
	public static int design_ic_visibility = 2131230842;
	public static int design_ic_visibility_off = 2131230843;
	public static int design_password_eye = 2131230844;
	public static int design_snackbar_background = 2131230845;
	/**
	 * This field and the next two stand far apart (2131230965, 2131230989, 2131231019), so their
	 * order still follows their names but their spacing is irregular.
	 */
	public static int ic_clock_black_24dp = 2131230965;
	public static int ic_keyboard_black_24dp = 2131230989;
	public static int ic_mtrl_checked_circle = 2131231019;
	public static int ic_mtrl_chip_checked_black = 2131231020;
	public static int ic_mtrl_chip_checked_circle = 2131231021;
	public static int ic_mtrl_chip_close_circle = 2131231022;
	/**
	 * From here the IDs run contiguously from 2131231070 through 2131231098 across the material_,
	 * mtrl_, navigation_ and notification_ names, twenty-nine values in all.
	 */
	public static int material_cursor_drawable = 2131231070;
	public static int material_ic_calendar_black_24dp = 2131231071;
	public static int material_ic_clear_black_24dp = 2131231072;
	public static int material_ic_edit_black_24dp = 2131231073;
	public static int material_ic_keyboard_arrow_left_black_24dp = 2131231074;
	public static int material_ic_keyboard_arrow_next_black_24dp = 2131231075;
	public static int material_ic_keyboard_arrow_previous_black_24dp = 2131231076;
	public static int material_ic_keyboard_arrow_right_black_24dp = 2131231077;
	public static int material_ic_menu_arrow_down_black_24dp = 2131231078;
	public static int material_ic_menu_arrow_up_black_24dp = 2131231079;
	public static int mtrl_dialog_background = 2131231080;
	public static int mtrl_dropdown_arrow = 2131231081;
	public static int mtrl_ic_arrow_drop_down = 2131231082;
	public static int mtrl_ic_arrow_drop_up = 2131231083;
	public static int mtrl_ic_cancel = 2131231084;
	public static int mtrl_ic_error = 2131231085;
	public static int mtrl_navigation_bar_item_background = 2131231086;
	public static int mtrl_popupmenu_background = 2131231087;
	public static int mtrl_popupmenu_background_dark = 2131231088;
	public static int mtrl_tabs_default_indicator = 2131231089;
	public static int navigation_empty_icon = 2131231090;
	public static int notification_action_background = 2131231091;
	public static int notification_bg = 2131231092;
	public static int notification_bg_low = 2131231093;
	public static int notification_bg_low_normal = 2131231094;
	public static int notification_bg_low_pressed = 2131231095;
	public static int notification_bg_normal = 2131231096;
	public static int notification_bg_normal_pressed = 2131231097;
	public static int notification_icon_background = 2131231098;
	/**
	 * 2131231099 is skipped, so this field is 2131231100 rather than one past
	 * notification_icon_background.
	 */
	public static int notification_template_icon_bg = 2131231100;
	public static int notification_template_icon_low_bg = 2131231101;
	public static int notification_tile_bg = 2131231102;
	public static int notify_panel_notification_icon_bg = 2131231103;
	/**
	 * The last gaps: this field follows 2131231103 at 2131231168, and tooltip_frame_dark then
	 * skips 2131231169.
	 */
	public static int test_custom_background = 2131231168;
	public static int tooltip_frame_dark = 2131231170;
	/**
	 * Highest ID in the class. The fields span 2131230726 to 2131231171, a range of 446 values of
	 * which 131 are named here.
	 */
	public static int tooltip_frame_light = 2131231171;
}
