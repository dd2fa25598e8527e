/*
 * Holds a fixed set of named int constants with no instance state or behaviour. Other code reads a
 * field by name to get its number. Each field is static final with a literal initializer, so it is
 * a compile-time constant. javac copies such values straight into any class that reads them, which
 * means a changed value here only reaches callers once they are recompiled too.
 */
package com.flyco.tablayout;

/**
 * The class is final and has only static members, so it is never subclassed and is used only
 * through its class name.
 */
public final class R$string {
	/**
	 * Each constant has its own value, and the block starts at 2131755011. From here to 2131755034
	 * the values rise by one per line. If a caller uses these fields as switch case labels, two
	 * equal values would fail to compile there, so keep every value unique.
	 */
	public static final int abc_action_bar_home_description = 2131755011;
	public static final int abc_action_bar_up_description = 2131755012;
	public static final int abc_action_menu_overflow_description = 2131755013;
	public static final int abc_action_mode_done = 2131755014;
	public static final int abc_activity_chooser_view_see_all = 2131755015;
	public static final int abc_activitychooserview_choose_application = 2131755016;
	public static final int abc_capital_off = 2131755017;
	public static final int abc_capital_on = 2131755018;
	public static final int abc_menu_alt_shortcut_label = 2131755019;
	public static final int abc_menu_ctrl_shortcut_label = 2131755020;
	public static final int abc_menu_delete_shortcut_label = 2131755021;
	public static final int abc_menu_enter_shortcut_label = 2131755022;
	public static final int abc_menu_function_shortcut_label = 2131755023;
	public static final int abc_menu_meta_shortcut_label = 2131755024;
	public static final int abc_menu_shift_shortcut_label = 2131755025;
	public static final int abc_menu_space_shortcut_label = 2131755026;
	public static final int abc_menu_sym_shortcut_label = 2131755027;
	public static final int abc_prepend_shortcut_label = 2131755028;
	public static final int abc_search_hint = 2131755029;
	public static final int abc_searchview_description_clear = 2131755030;
	public static final int abc_searchview_description_query = 2131755031;
	public static final int abc_searchview_description_search = 2131755032;
	public static final int abc_searchview_description_submit = 2131755033;
	public static final int abc_searchview_description_voice = 2131755034;
	/**
	 * The values come only from the initializers, not from the order of declaration. So this line
	 * holding 2131755036 above the next line's 2131755035 changes nothing for either field.
	 */
	public static final int abc_shareactionprovider_share_with_application = 2131755036;
	public static final int abc_shareactionprovider_share_with = 2131755035;
	public static final int abc_toolbar_collapse_description = 2131755037;
	/**
	 * The numbers are not contiguous across the file: this one jumps from 2131755037 to
	 * 2131755073. Look up each field by its name rather than working it out from a neighbour plus
	 * an offset.
	 */
	public static final int appbar_scrolling_view_behavior = 2131755073;
	public static final int bottom_sheet_behavior = 2131755074;
	public static final int character_counter_content_description = 2131755082;
	public static final int character_counter_overflowed_content_description = 2131755083;
	public static final int character_counter_pattern = 2131755084;
	public static final int chip_text = 2131755086;
	public static final int clear_text_end_icon_content_description = 2131755087;
	public static final int error_icon_content_description = 2131755097;
	public static final int exposed_dropdown_menu_content_description = 2131755098;
	public static final int fab_transformation_scrim_behavior = 2131755099;
	public static final int fab_transformation_sheet_behavior = 2131755100;
	public static final int hide_bottom_view_on_scroll_behavior = 2131755101;
	public static final int icon_content_description = 2131755109;
	public static final int item_view_role_description = 2131755111;
	/**
	 * Here the range pair holds end = 2131755139 and start = 2131755140, so the numeric order need
	 * not match the start-then-end meaning of the names.
	 */
	public static final int material_slider_range_end = 2131755139;
	public static final int material_slider_range_start = 2131755140;
	public static final int mtrl_badge_numberless_content_description = 2131755149;
	public static final int mtrl_chip_close_icon_content_description = 2131755150;
	public static final int mtrl_exceed_max_badge_number_content_description = 2131755151;
	public static final int mtrl_exceed_max_badge_number_suffix = 2131755152;
	/**
	 * The run from this line to the toggle_to_year_selection field covers 2131755153 through
	 * 2131755183, which is 30 + 1 = 31 consecutive values on 31 lines. Treat that as the current
	 * layout, not a rule that callers may depend on.
	 */
	public static final int mtrl_picker_a11y_next_month = 2131755153;
	public static final int mtrl_picker_a11y_prev_month = 2131755154;
	public static final int mtrl_picker_announce_current_selection = 2131755155;
	public static final int mtrl_picker_cancel = 2131755156;
	public static final int mtrl_picker_confirm = 2131755157;
	public static final int mtrl_picker_date_header_selected = 2131755158;
	public static final int mtrl_picker_date_header_title = 2131755159;
	public static final int mtrl_picker_date_header_unselected = 2131755160;
	public static final int mtrl_picker_day_of_week_column_header = 2131755161;
	public static final int mtrl_picker_invalid_format = 2131755162;
	public static final int mtrl_picker_invalid_format_example = 2131755163;
	public static final int mtrl_picker_invalid_format_use = 2131755164;
	public static final int mtrl_picker_invalid_range = 2131755165;
	public static final int mtrl_picker_navigate_to_year_description = 2131755166;
	public static final int mtrl_picker_out_of_range = 2131755167;
	public static final int mtrl_picker_range_header_only_end_selected = 2131755168;
	public static final int mtrl_picker_range_header_only_start_selected = 2131755169;
	public static final int mtrl_picker_range_header_selected = 2131755170;
	public static final int mtrl_picker_range_header_title = 2131755171;
	public static final int mtrl_picker_range_header_unselected = 2131755172;
	public static final int mtrl_picker_save = 2131755173;
	public static final int mtrl_picker_text_input_date_hint = 2131755174;
	public static final int mtrl_picker_text_input_date_range_end_hint = 2131755175;
	public static final int mtrl_picker_text_input_date_range_start_hint = 2131755176;
	public static final int mtrl_picker_text_input_day_abbr = 2131755177;
	public static final int mtrl_picker_text_input_month_abbr = 2131755178;
	public static final int mtrl_picker_text_input_year_abbr = 2131755179;
	public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131755180;
	public static final int mtrl_picker_toggle_to_day_selection = 2131755181;
	public static final int mtrl_picker_toggle_to_text_input_mode = 2131755182;
	public static final int mtrl_picker_toggle_to_year_selection = 2131755183;
	public static final int password_toggle_content_description = 2131755190;
	/**
	 * The four path_password fields take consecutive values, 2131755191 to 2131755194. The field
	 * just before them holds 2131755190.
	 */
	public static final int path_password_eye = 2131755191;
	public static final int path_password_eye_mask_strike_through = 2131755192;
	public static final int path_password_eye_mask_visible = 2131755193;
	public static final int path_password_strike_through = 2131755194;
	public static final int search_menu_title = 2131755199;
	/**
	 * With 2131755200, this field holds the largest value in the class; the smallest is 2131755011
	 * at the top.
	 */
	public static final int status_bar_notification_info_overflow = 2131755200;

	/**
	 * The private, empty constructor stops other classes from creating instances, which fits a
	 * class that only carries static constants.
	 */
	private R$string() {
	}
}
