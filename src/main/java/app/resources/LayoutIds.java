/*
 * Lists layout ids as static final int fields, all with the upper sixteen bits 0x7f0c, distinct
 * from the drawable (0x7f07) and string (0x7f11) prefixes so a value from one table never equals
 * one from another. As with the other tables, callers read the fields by name and the literal
 * values are copied into them at compile time.
 */
package app.resources;

public final class LayoutIds {
	/**
	 * The abc_ entries run densely from 0x7f0c0000 to 0x7f0c001b, twenty-eight values in name
	 * order.
	 */
	public static final int abc_action_bar_title_item = 0x7f0c0000;
	public static final int abc_action_bar_up_container = 0x7f0c0001;
	public static final int abc_action_menu_item_layout = 0x7f0c0002;
	public static final int abc_action_menu_layout = 0x7f0c0003;
	public static final int abc_action_mode_bar = 0x7f0c0004;
	public static final int abc_action_mode_close_item_material = 0x7f0c0005;
	public static final int abc_activity_chooser_view = 0x7f0c0006;
	public static final int abc_activity_chooser_view_list_item = 0x7f0c0007;
	public static final int abc_alert_dialog_button_bar_material = 0x7f0c0008;
	public static final int abc_alert_dialog_material = 0x7f0c0009;
	public static final int abc_alert_dialog_title_material = 0x7f0c000a;
	public static final int abc_cascading_menu_item_layout = 0x7f0c000b;
	public static final int abc_dialog_title_material = 0x7f0c000c;
	public static final int abc_expanded_menu_layout = 0x7f0c000d;
	public static final int abc_list_menu_item_checkbox = 0x7f0c000e;
	public static final int abc_list_menu_item_icon = 0x7f0c000f;
	public static final int abc_list_menu_item_layout = 0x7f0c0010;
	public static final int abc_list_menu_item_radio = 0x7f0c0011;
	public static final int abc_popup_menu_header_item_layout = 0x7f0c0012;
	public static final int abc_popup_menu_item_layout = 0x7f0c0013;
	public static final int abc_screen_content_include = 0x7f0c0014;
	public static final int abc_screen_simple = 0x7f0c0015;
	public static final int abc_screen_simple_overlay_action_mode = 0x7f0c0016;
	public static final int abc_screen_toolbar = 0x7f0c0017;
	public static final int abc_search_dropdown_item_icons_2line = 0x7f0c0018;
	public static final int abc_search_view = 0x7f0c0019;
	public static final int abc_select_dialog_material = 0x7f0c001a;
	public static final int abc_tooltip = 0x7f0c001b;
	/**
	 * Values jump here to 0x7f0c0065, and later to 0x00b3 at notification_action, 0x00bb at
	 * notification_template_custom_big and 0x00dd at select_dialog_item_material, so position in
	 * this list does not give the value.
	 */
	public static final int custom_dialog = 0x7f0c0065;
	public static final int notification_action = 0x7f0c00b3;
	public static final int notification_action_tombstone = 0x7f0c00b4;
	public static final int notification_template_custom_big = 0x7f0c00bb;
	public static final int notification_template_icon_group = 0x7f0c00bc;
	public static final int notification_template_part_chronometer = 0x7f0c00c0;
	public static final int notification_template_part_time = 0x7f0c00c1;
	public static final int select_dialog_item_material = 0x7f0c00dd;
	public static final int select_dialog_multichoice_material = 0x7f0c00de;
	public static final int select_dialog_singlechoice_material = 0x7f0c00df;
	/**
	 * At 0x7f0c00e8 this holds the highest value in the table.
	 */
	public static final int support_simple_spinner_dropdown_item = 0x7f0c00e8;
}
