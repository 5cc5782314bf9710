/*
 * Holds a flat table of named drawable ids as static final int fields, with no methods or mutable
 * state, read elsewhere by field name. Every value here has the upper sixteen bits 0x7f07, while
 * the layout table uses 0x7f0c and the string table 0x7f11, so values from the three tables never
 * collide. Each field is initialised with a literal, so the Java compiler copies the value into
 * every class that reads it, and a changed value takes effect only in callers that are recompiled.
 */
package app.resources;

/**
 * Declared final, and it has only static constants and no instance state.
 */
public final class DrawableIds {
	/**
	 * Entries are sorted by name and their low sixteen bits rise by one in the same order,
	 * starting at 0x0008; for example abc_ab_share_pack_mtrl_alpha is 0x7f070008 and the next
	 * name, abc_action_bar_item_background_material, is 0x7f070009.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070008;
	public static final int abc_action_bar_item_background_material = 0x7f070009;
	public static final int abc_btn_borderless_material = 0x7f07000a;
	public static final int abc_btn_check_material = 0x7f07000b;
	/**
	 * A name with _anim and the same name without it are separate ids one apart (0x7f07000b and
	 * 0x7f07000c), so one cannot stand in for the other.
	 */
	public static final int abc_btn_check_material_anim = 0x7f07000c;
	public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000d;
	public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000e;
	public static final int abc_btn_colored_material = 0x7f07000f;
	public static final int abc_btn_default_mtrl_shape = 0x7f070010;
	public static final int abc_btn_radio_material = 0x7f070011;
	public static final int abc_btn_radio_material_anim = 0x7f070012;
	public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070013;
	public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070014;
	/**
	 * The numeric suffixes are part of the name only: _00001 and _00012 still take consecutive
	 * values 0x15 and 0x16.
	 */
	public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070015;
	public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070016;
	public static final int abc_cab_background_internal_bg = 0x7f070017;
	public static final int abc_cab_background_top_material = 0x7f070018;
	public static final int abc_cab_background_top_mtrl_alpha = 0x7f070019;
	public static final int abc_control_background_material = 0x7f07001a;
	public static final int abc_dialog_material_background = 0x7f07001b;
	public static final int abc_edit_text_material = 0x7f07001c;
	public static final int abc_ic_ab_back_material = 0x7f07001d;
	public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001e;
	public static final int abc_ic_clear_material = 0x7f07001f;
	public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070020;
	public static final int abc_ic_go_search_api_material = 0x7f070021;
	public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070022;
	public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070023;
	public static final int abc_ic_menu_overflow_material = 0x7f070024;
	public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070025;
	public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070026;
	public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070027;
	public static final int abc_ic_search_api_material = 0x7f070028;
	public static final int abc_ic_star_black_16dp = 0x7f070029;
	public static final int abc_ic_star_black_36dp = 0x7f07002a;
	public static final int abc_ic_star_black_48dp = 0x7f07002b;
	public static final int abc_ic_star_half_black_16dp = 0x7f07002c;
	public static final int abc_ic_star_half_black_36dp = 0x7f07002d;
	public static final int abc_ic_star_half_black_48dp = 0x7f07002e;
	public static final int abc_ic_voice_search_api_material = 0x7f07002f;
	/**
	 * Each dark/light pair in this table sits next to its partner with dark first, as the names
	 * sort, so light is dark plus one: here 0x30 and 0x31, and likewise for the list selector,
	 * text select handle and tooltip frame pairs.
	 */
	public static final int abc_item_background_holo_dark = 0x7f070030;
	public static final int abc_item_background_holo_light = 0x7f070031;
	public static final int abc_list_divider_material = 0x7f070032;
	public static final int abc_list_divider_mtrl_alpha = 0x7f070033;
	public static final int abc_list_focused_holo = 0x7f070034;
	public static final int abc_list_longpressed_holo = 0x7f070035;
	public static final int abc_list_pressed_holo_dark = 0x7f070036;
	public static final int abc_list_pressed_holo_light = 0x7f070037;
	public static final int abc_list_selector_background_transition_holo_dark = 0x7f070038;
	public static final int abc_list_selector_background_transition_holo_light = 0x7f070039;
	public static final int abc_list_selector_disabled_holo_dark = 0x7f07003a;
	public static final int abc_list_selector_disabled_holo_light = 0x7f07003b;
	public static final int abc_list_selector_holo_dark = 0x7f07003c;
	public static final int abc_list_selector_holo_light = 0x7f07003d;
	public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003e;
	public static final int abc_popup_background_mtrl_mult = 0x7f07003f;
	public static final int abc_ratingbar_indicator_material = 0x7f070040;
	public static final int abc_ratingbar_material = 0x7f070041;
	public static final int abc_ratingbar_small_material = 0x7f070042;
	public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070043;
	public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070044;
	public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070045;
	public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070046;
	public static final int abc_scrubber_track_mtrl_alpha = 0x7f070047;
	public static final int abc_seekbar_thumb_material = 0x7f070048;
	public static final int abc_seekbar_tick_mark_material = 0x7f070049;
	public static final int abc_seekbar_track_material = 0x7f07004a;
	public static final int abc_spinner_mtrl_am_alpha = 0x7f07004b;
	public static final int abc_spinner_textfield_background_material = 0x7f07004c;
	public static final int abc_switch_thumb_material = 0x7f07004d;
	public static final int abc_switch_track_mtrl_alpha = 0x7f07004e;
	public static final int abc_tab_indicator_material = 0x7f07004f;
	public static final int abc_tab_indicator_mtrl_alpha = 0x7f070050;
	public static final int abc_text_cursor_material = 0x7f070051;
	public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070052;
	public static final int abc_text_select_handle_left_mtrl_light = 0x7f070053;
	public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070054;
	public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070055;
	public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070056;
	public static final int abc_text_select_handle_right_mtrl_light = 0x7f070057;
	public static final int abc_textfield_activated_mtrl_alpha = 0x7f070058;
	public static final int abc_textfield_default_mtrl_alpha = 0x7f070059;
	public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f07005a;
	public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07005b;
	public static final int abc_textfield_search_material = 0x7f07005c;
	public static final int abc_vector_test = 0x7f07005d;
	/**
	 * Values jump here from 0x7f07005d to 0x7f070074, and again to 0x7f07014a at
	 * notification_action_background and to 0x7f070193 at tooltip_frame_dark, so the low bits are
	 * not a dense index and no fixed offset maps position in this list to a value.
	 */
	public static final int btn_checkbox_checked_mtrl = 0x7f070074;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070075;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f070076;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070077;
	/**
	 * Radio entries follow the checkbox ones without a break, 0x78 to 0x7b, with each animation
	 * name sorted between the off and on states.
	 */
	public static final int btn_radio_off_mtrl = 0x7f070078;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070079;
	public static final int btn_radio_on_mtrl = 0x7f07007a;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07007b;
	/**
	 * The notification entries form twelve consecutive values, 0x14a through 0x155.
	 */
	public static final int notification_action_background = 0x7f07014a;
	public static final int notification_bg = 0x7f07014b;
	public static final int notification_bg_low = 0x7f07014c;
	public static final int notification_bg_low_normal = 0x7f07014d;
	public static final int notification_bg_low_pressed = 0x7f07014e;
	public static final int notification_bg_normal = 0x7f07014f;
	public static final int notification_bg_normal_pressed = 0x7f070150;
	public static final int notification_icon_background = 0x7f070151;
	public static final int notification_template_icon_bg = 0x7f070152;
	public static final int notification_template_icon_low_bg = 0x7f070153;
	public static final int notification_tile_bg = 0x7f070154;
	/**
	 * notify_panel_notification_icon_bg sorts after every notification_ name, so it takes the next
	 * value, 0x155, despite its different prefix.
	 */
	public static final int notify_panel_notification_icon_bg = 0x7f070155;
	/**
	 * The tooltip pair closes the table with the highest values, 0x193 and 0x194.
	 */
	public static final int tooltip_frame_dark = 0x7f070193;
	public static final int tooltip_frame_light = 0x7f070194;
}
