/*
 * Declares a fixed table of named int constants for other code to read as Dimens.name. Each value
 * is a hexadecimal literal whose upper 16 bits are 0x7f06. The lower 16 bits run from 0x0004 up to
 * 0x0184, rising in declaration order with some gaps. Most fields take their value in their
 * declaration and so are compile-time constants. The 18 fields declared without a value are blank
 * finals that the static block at the end fills once, when the class is initialized. Those are
 * read at run time, while the others are copied into calling code when it is compiled.
 */
package app.resources.dimen;

/**
 * The class is final and has no instance fields, so every use goes through the static constants.
 * There are 344 of them. Because the literals all keep the top bit clear, every constant is a
 * positive int. For example, 0x7f060004 is 2131099652 in decimal and 0x7f060184 is 2131100036.
 */
public final class Dimens {
    /**
     * The abc_ constants are an unbroken run from 0x7f060004 through 0x7f060051, which makes 78
     * consecutive values. Each one is exactly one above the line before it. Inserting or removing
     * a name inside this run without renumbering would break that one-step spacing and could give
     * two names the same value.
     */
    public final static int abc_action_bar_content_inset_material=0x7f060004;
    public final static int abc_action_bar_content_inset_with_nav=0x7f060005;
    public final static int abc_action_bar_default_height_material=0x7f060006;
    public final static int abc_action_bar_default_padding_end_material=0x7f060007;
    public final static int abc_action_bar_default_padding_start_material=0x7f060008;
    public final static int abc_action_bar_elevation_material=0x7f060009;
    public final static int abc_action_bar_icon_vertical_padding_material=0x7f06000a;
    public final static int abc_action_bar_overflow_padding_end_material=0x7f06000b;
    public final static int abc_action_bar_overflow_padding_start_material=0x7f06000c;
    public final static int abc_action_bar_stacked_max_height=0x7f06000d;
    public final static int abc_action_bar_stacked_tab_max_width=0x7f06000e;
    public final static int abc_action_bar_subtitle_bottom_margin_material=0x7f06000f;
    public final static int abc_action_bar_subtitle_top_margin_material=0x7f060010;
    public final static int abc_action_button_min_height_material=0x7f060011;
    public final static int abc_action_button_min_width_material=0x7f060012;
    public final static int abc_action_button_min_width_overflow_material=0x7f060013;
    public final static int abc_alert_dialog_button_bar_height=0x7f060014;
    public final static int abc_alert_dialog_button_dimen=0x7f060015;
    public final static int abc_button_inset_horizontal_material=0x7f060016;
    public final static int abc_button_inset_vertical_material=0x7f060017;
    public final static int abc_button_padding_horizontal_material=0x7f060018;
    public final static int abc_button_padding_vertical_material=0x7f060019;
    public final static int abc_cascading_menus_min_smallest_width=0x7f06001a;
    public final static int abc_config_prefDialogWidth=0x7f06001b;
    public final static int abc_control_corner_material=0x7f06001c;
    public final static int abc_control_inset_material=0x7f06001d;
    public final static int abc_control_padding_material=0x7f06001e;
    public final static int abc_dialog_corner_radius_material=0x7f06001f;
    public final static int abc_dialog_fixed_height_major=0x7f060020;
    public final static int abc_dialog_fixed_height_minor=0x7f060021;
    public final static int abc_dialog_fixed_width_major=0x7f060022;
    public final static int abc_dialog_fixed_width_minor=0x7f060023;
    public final static int abc_dialog_list_padding_bottom_no_buttons=0x7f060024;
    public final static int abc_dialog_list_padding_top_no_title=0x7f060025;
    public final static int abc_dialog_min_width_major=0x7f060026;
    public final static int abc_dialog_min_width_minor=0x7f060027;
    public final static int abc_dialog_padding_material=0x7f060028;
    public final static int abc_dialog_padding_top_material=0x7f060029;
    public final static int abc_dialog_title_divider_material=0x7f06002a;
    public final static int abc_disabled_alpha_material_dark=0x7f06002b;
    public final static int abc_disabled_alpha_material_light=0x7f06002c;
    public final static int abc_dropdownitem_icon_width=0x7f06002d;
    public final static int abc_dropdownitem_text_padding_left=0x7f06002e;
    public final static int abc_dropdownitem_text_padding_right=0x7f06002f;
    public final static int abc_edit_text_inset_bottom_material=0x7f060030;
    public final static int abc_edit_text_inset_horizontal_material=0x7f060031;
    public final static int abc_edit_text_inset_top_material=0x7f060032;
    public final static int abc_floating_window_z=0x7f060033;
    public final static int abc_list_item_height_large_material=0x7f060034;
    public final static int abc_list_item_height_material=0x7f060035;
    public final static int abc_list_item_height_small_material=0x7f060036;
    public final static int abc_list_item_padding_horizontal_material=0x7f060037;
    public final static int abc_panel_menu_list_width=0x7f060038;
    public final static int abc_progress_bar_height_material=0x7f060039;
    public final static int abc_search_view_preferred_height=0x7f06003a;
    public final static int abc_search_view_preferred_width=0x7f06003b;
    public final static int abc_seekbar_track_background_height_material=0x7f06003c;
    public final static int abc_seekbar_track_progress_height_material=0x7f06003d;
    public final static int abc_select_dialog_padding_start_material=0x7f06003e;
    public final static int abc_switch_padding=0x7f06003f;
    public final static int abc_text_size_body_1_material=0x7f060040;
    public final static int abc_text_size_body_2_material=0x7f060041;
    public final static int abc_text_size_button_material=0x7f060042;
    public final static int abc_text_size_caption_material=0x7f060043;
    public final static int abc_text_size_display_1_material=0x7f060044;
    public final static int abc_text_size_display_2_material=0x7f060045;
    public final static int abc_text_size_display_3_material=0x7f060046;
    public final static int abc_text_size_display_4_material=0x7f060047;
    public final static int abc_text_size_headline_material=0x7f060048;
    public final static int abc_text_size_large_material=0x7f060049;
    public final static int abc_text_size_medium_material=0x7f06004a;
    public final static int abc_text_size_menu_header_material=0x7f06004b;
    public final static int abc_text_size_menu_material=0x7f06004c;
    public final static int abc_text_size_small_material=0x7f06004d;
    public final static int abc_text_size_subhead_material=0x7f06004e;
    public final static int abc_text_size_subtitle_material_toolbar=0x7f06004f;
    public final static int abc_text_size_title_material=0x7f060050;
    public final static int abc_text_size_title_material_toolbar=0x7f060051;
    /**
     * This value is 0x52. The next declaration is 0x55, so 0x53 and 0x54 are not used anywhere in
     * the class. A new constant with the same upper bits can take one of those values without
     * colliding, as long as no other declaration already uses it.
     */
    public final static int action_bar_size=0x7f060052;
    public final static int appcompat_dialog_background_inset=0x7f060055;
    /**
     * The three cardview_ values are consecutive, 0x56 through 0x58. The compat_ run after them
     * continues directly from 0x59 to 0x5f. Together they close the span between action_bar_size
     * and the gap that comes before default_dimension.
     */
    public final static int cardview_compat_inset_shadow=0x7f060056;
    public final static int cardview_default_elevation=0x7f060057;
    public final static int cardview_default_radius=0x7f060058;
    public final static int compat_button_inset_horizontal_material=0x7f060059;
    public final static int compat_button_inset_vertical_material=0x7f06005a;
    public final static int compat_button_padding_horizontal_material=0x7f06005b;
    public final static int compat_button_padding_vertical_material=0x7f06005c;
    public final static int compat_control_corner_material=0x7f06005d;
    public final static int compat_notification_large_icon_max_height=0x7f06005e;
    public final static int compat_notification_large_icon_max_width=0x7f06005f;
    /**
     * The value is 0x64. This leaves 0x60 through 0x63 unused between the last compat_ constant at
     * 0x5f and this line.
     */
    public final static int default_dimension=0x7f060064;
    /**
     * This is a blank final with no value in its declaration. Java requires it to be assigned
     * exactly once, which the static block does with 0x7f060065. That value sits between
     * default_dimension and the next line. Because it is not a constant variable, it cannot appear
     * as a switch case label or annotation argument. Reading it from another class triggers
     * initialization of Dimens.
     */
    public final static int design_appbar_elevation;
    /**
     * The design_bottom_navigation_ constants run without a break from 0x66 to 0x70. They are all
     * assigned in their declarations, so their values are inlined into any class compiled against
     * them. Changing one of them means those classes must be recompiled to see the new number.
     */
    public final static int design_bottom_navigation_active_item_max_width=0x7f060066;
    public final static int design_bottom_navigation_active_item_min_width=0x7f060067;
    public final static int design_bottom_navigation_active_text_size=0x7f060068;
    public final static int design_bottom_navigation_elevation=0x7f060069;
    public final static int design_bottom_navigation_height=0x7f06006a;
    public final static int design_bottom_navigation_icon_size=0x7f06006b;
    public final static int design_bottom_navigation_item_max_width=0x7f06006c;
    public final static int design_bottom_navigation_item_min_width=0x7f06006d;
    public final static int design_bottom_navigation_margin=0x7f06006e;
    public final static int design_bottom_navigation_shadow_height=0x7f06006f;
    public final static int design_bottom_navigation_text_size=0x7f060070;
    public final static int design_bottom_sheet_elevation=0x7f060071;
    public final static int design_bottom_sheet_modal_elevation=0x7f060072;
    /**
     * This is also a blank final; the static block assigns it 0x7f060073. That keeps the sequence
     * unbroken between design_bottom_sheet_modal_elevation at 0x72 and design_fab_border_width at
     * 0x74.
     */
    public final static int design_bottom_sheet_peek_height_min;
    public final static int design_fab_border_width=0x7f060074;
    public final static int design_fab_elevation=0x7f060075;
    public final static int design_fab_image_size=0x7f060076;
    /**
     * This blank final and the one on the next line are adjacent. The static block gives them 0x77
     * and 0x78, in the same order they are declared here. That fills the slots between
     * design_fab_image_size at 0x76 and the following constant at 0x79.
     */
    public final static int design_fab_size_mini;
    public final static int design_fab_size_normal;
    public final static int design_fab_translation_z_hovered_focused=0x7f060079;
    public final static int design_fab_translation_z_pressed=0x7f06007a;
    public final static int design_navigation_elevation=0x7f06007b;
    public final static int design_navigation_icon_padding=0x7f06007c;
    /**
     * This is a blank final that takes 0x7f06007d in the static block. That keeps the
     * design_navigation_ constants contiguous from 0x7b to 0x82, even though only this one gets
     * its value outside its declaration.
     */
    public final static int design_navigation_icon_size;
    public final static int design_navigation_item_horizontal_padding=0x7f06007e;
    public final static int design_navigation_item_icon_padding=0x7f06007f;
    public final static int design_navigation_max_width=0x7f060080;
    public final static int design_navigation_padding_bottom=0x7f060081;
    public final static int design_navigation_separator_vertical_padding=0x7f060082;
    public final static int design_snackbar_action_inline_max_width=0x7f060083;
    public final static int design_snackbar_action_text_color_alpha=0x7f060084;
    public final static int design_snackbar_background_corner_radius=0x7f060085;
    public final static int design_snackbar_elevation=0x7f060086;
    public final static int design_snackbar_extra_spacing_horizontal=0x7f060087;
    public final static int design_snackbar_max_width=0x7f060088;
    public final static int design_snackbar_min_width=0x7f060089;
    public final static int design_snackbar_padding_horizontal=0x7f06008a;
    /**
     * This field and the next are blank finals that the static block sets to 0x8b and 0x8c. They
     * sit between the horizontal padding constant at 0x8a and the text size constant at 0x8d.
     * Unlike their neighbours, code compiled against them reads them at run time rather than
     * holding a copied number.
     */
    public final static int design_snackbar_padding_vertical;
    public final static int design_snackbar_padding_vertical_2lines;
    public final static int design_snackbar_text_size=0x7f06008d;
    public final static int design_tab_max_width=0x7f06008e;
    public final static int design_tab_scrollable_min_width=0x7f06008f;
    public final static int design_tab_text_size=0x7f060090;
    public final static int design_tab_text_size_2line=0x7f060091;
    /**
     * This blank final gets 0x7f060092 in the static block, which places it right after the tab
     * text sizes ending at 0x91.
     */
    public final static int design_textinput_caption_translate_y;
    /**
     * This value is 0x93 and the next is 0x94. The fastscroll_ run then starts at 0x96, so 0x95 is
     * left unused.
     */
    public final static int disabled_alpha_material_dark=0x7f060093;
    public final static int disabled_alpha_material_light=0x7f060094;
    public final static int fastscroll_default_thickness=0x7f060096;
    public final static int fastscroll_margin=0x7f060097;
    public final static int fastscroll_minimum_range=0x7f060098;
    public final static int highlight_alpha_material_colored=0x7f060099;
    public final static int highlight_alpha_material_dark=0x7f06009a;
    public final static int highlight_alpha_material_light=0x7f06009b;
    public final static int hint_alpha_material_dark=0x7f06009c;
    public final static int hint_alpha_material_light=0x7f06009d;
    public final static int hint_pressed_alpha_material_dark=0x7f06009e;
    public final static int hint_pressed_alpha_material_light=0x7f06009f;
    /**
     * The item_touch_helper_ constants take 0xa0 to 0xa2. The next declaration jumps to 0xb7, so
     * the values from 0xa3 through 0xb6 do not appear in this class.
     */
    public final static int item_touch_helper_max_drag_scroll_per_frame=0x7f0600a0;
    public final static int item_touch_helper_swipe_escape_max_velocity=0x7f0600a1;
    public final static int item_touch_helper_swipe_escape_velocity=0x7f0600a2;
    public final static int material_emphasis_disabled=0x7f0600b7;
    public final static int material_emphasis_high_type=0x7f0600b8;
    public final static int material_emphasis_medium=0x7f0600b9;
    public final static int material_text_view_test_line_height=0x7f0600ba;
    public final static int material_text_view_test_line_height_override=0x7f0600bb;
    /**
     * The mtrl_ constants form one unbroken run from 0xbc up to 0x15e, which makes 163 consecutive
     * values. Nine of them are blank finals assigned in the static block, and those assignments
     * fill exactly the slots their declaration position implies.
     */
    public final static int mtrl_alert_dialog_background_inset_bottom=0x7f0600bc;
    public final static int mtrl_alert_dialog_background_inset_end=0x7f0600bd;
    public final static int mtrl_alert_dialog_background_inset_start=0x7f0600be;
    public final static int mtrl_alert_dialog_background_inset_top=0x7f0600bf;
    public final static int mtrl_alert_dialog_picker_background_inset=0x7f0600c0;
    public final static int mtrl_badge_horizontal_edge_offset=0x7f0600c1;
    public final static int mtrl_badge_long_text_horizontal_padding=0x7f0600c2;
    public final static int mtrl_badge_radius=0x7f0600c3;
    public final static int mtrl_badge_text_horizontal_edge_offset=0x7f0600c4;
    public final static int mtrl_badge_text_size=0x7f0600c5;
    public final static int mtrl_badge_with_text_radius=0x7f0600c6;
    public final static int mtrl_bottomappbar_fabOffsetEndMode=0x7f0600c7;
    public final static int mtrl_bottomappbar_fab_bottom_margin=0x7f0600c8;
    public final static int mtrl_bottomappbar_fab_cradle_margin=0x7f0600c9;
    public final static int mtrl_bottomappbar_fab_cradle_rounded_corner_radius=0x7f0600ca;
    public final static int mtrl_bottomappbar_fab_cradle_vertical_offset=0x7f0600cb;
    public final static int mtrl_bottomappbar_height=0x7f0600cc;
    public final static int mtrl_btn_corner_radius=0x7f0600cd;
    public final static int mtrl_btn_dialog_btn_min_width=0x7f0600ce;
    public final static int mtrl_btn_disabled_elevation=0x7f0600cf;
    public final static int mtrl_btn_disabled_z=0x7f0600d0;
    public final static int mtrl_btn_elevation=0x7f0600d1;
    public final static int mtrl_btn_focused_z=0x7f0600d2;
    public final static int mtrl_btn_hovered_z=0x7f0600d3;
    public final static int mtrl_btn_icon_btn_padding_left=0x7f0600d4;
    public final static int mtrl_btn_icon_padding=0x7f0600d5;
    public final static int mtrl_btn_inset=0x7f0600d6;
    public final static int mtrl_btn_letter_spacing=0x7f0600d7;
    public final static int mtrl_btn_padding_bottom=0x7f0600d8;
    public final static int mtrl_btn_padding_left=0x7f0600d9;
    public final static int mtrl_btn_padding_right=0x7f0600da;
    public final static int mtrl_btn_padding_top=0x7f0600db;
    public final static int mtrl_btn_pressed_z=0x7f0600dc;
    public final static int mtrl_btn_stroke_size=0x7f0600dd;
    public final static int mtrl_btn_text_btn_icon_padding=0x7f0600de;
    public final static int mtrl_btn_text_btn_padding_left=0x7f0600df;
    public final static int mtrl_btn_text_btn_padding_right=0x7f0600e0;
    public final static int mtrl_btn_text_size=0x7f0600e1;
    public final static int mtrl_btn_z=0x7f0600e2;
    public final static int mtrl_calendar_action_height=0x7f0600e3;
    public final static int mtrl_calendar_action_padding=0x7f0600e4;
    public final static int mtrl_calendar_bottom_padding=0x7f0600e5;
    public final static int mtrl_calendar_content_padding=0x7f0600e6;
    public final static int mtrl_calendar_day_corner=0x7f0600e7;
    /**
     * This is a blank final. The static block gives it 0xe8, between mtrl_calendar_day_corner at
     * 0xe7 and mtrl_calendar_day_horizontal_padding at 0xe9. Other calendar constants around it
     * are ordinary compile-time constants.
     */
    public final static int mtrl_calendar_day_height;
    public final static int mtrl_calendar_day_horizontal_padding=0x7f0600e9;
    public final static int mtrl_calendar_day_today_stroke=0x7f0600ea;
    public final static int mtrl_calendar_day_vertical_padding=0x7f0600eb;
    public final static int mtrl_calendar_day_width=0x7f0600ec;
    public final static int mtrl_calendar_days_of_week_height=0x7f0600ed;
    public final static int mtrl_calendar_dialog_background_inset=0x7f0600ee;
    public final static int mtrl_calendar_header_content_padding=0x7f0600ef;
    public final static int mtrl_calendar_header_content_padding_fullscreen=0x7f0600f0;
    public final static int mtrl_calendar_header_divider_thickness=0x7f0600f1;
    public final static int mtrl_calendar_header_height=0x7f0600f2;
    public final static int mtrl_calendar_header_height_fullscreen=0x7f0600f3;
    public final static int mtrl_calendar_header_selection_line_height=0x7f0600f4;
    public final static int mtrl_calendar_header_text_padding=0x7f0600f5;
    public final static int mtrl_calendar_header_toggle_margin_bottom=0x7f0600f6;
    public final static int mtrl_calendar_header_toggle_margin_top=0x7f0600f7;
    public final static int mtrl_calendar_landscape_header_width=0x7f0600f8;
    public final static int mtrl_calendar_maximum_default_fullscreen_minor_axis=0x7f0600f9;
    public final static int mtrl_calendar_month_horizontal_padding=0x7f0600fa;
    public final static int mtrl_calendar_month_vertical_padding=0x7f0600fb;
    public final static int mtrl_calendar_navigation_bottom_padding=0x7f0600fc;
    public final static int mtrl_calendar_navigation_height=0x7f0600fd;
    public final static int mtrl_calendar_navigation_top_padding=0x7f0600fe;
    public final static int mtrl_calendar_pre_l_text_clip_padding=0x7f0600ff;
    public final static int mtrl_calendar_selection_baseline_to_top_fullscreen=0x7f060100;
    public final static int mtrl_calendar_selection_text_baseline_to_bottom=0x7f060101;
    public final static int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen=0x7f060102;
    public final static int mtrl_calendar_selection_text_baseline_to_top=0x7f060103;
    public final static int mtrl_calendar_text_input_padding_top=0x7f060104;
    public final static int mtrl_calendar_title_baseline_to_top=0x7f060105;
    public final static int mtrl_calendar_title_baseline_to_top_fullscreen=0x7f060106;
    public final static int mtrl_calendar_year_corner=0x7f060107;
    public final static int mtrl_calendar_year_height=0x7f060108;
    public final static int mtrl_calendar_year_horizontal_padding=0x7f060109;
    public final static int mtrl_calendar_year_vertical_padding=0x7f06010a;
    public final static int mtrl_calendar_year_width=0x7f06010b;
    public final static int mtrl_card_checked_icon_margin=0x7f06010c;
    public final static int mtrl_card_checked_icon_size=0x7f06010d;
    public final static int mtrl_card_corner_radius=0x7f06010e;
    public final static int mtrl_card_dragged_z=0x7f06010f;
    public final static int mtrl_card_elevation=0x7f060110;
    public final static int mtrl_card_spacing=0x7f060111;
    public final static int mtrl_chip_pressed_translation_z=0x7f060112;
    public final static int mtrl_chip_text_size=0x7f060113;
    public final static int mtrl_edittext_rectangle_top_offset;
    public final static int mtrl_exposed_dropdown_menu_popup_elevation;
    public final static int mtrl_exposed_dropdown_menu_popup_vertical_offset=0x7f060116;
    public final static int mtrl_exposed_dropdown_menu_popup_vertical_padding;
    public final static int mtrl_extended_fab_bottom_padding=0x7f060118;
    public final static int mtrl_extended_fab_corner_radius=0x7f060119;
    public final static int mtrl_extended_fab_disabled_elevation=0x7f06011a;
    public final static int mtrl_extended_fab_disabled_translation_z=0x7f06011b;
    public final static int mtrl_extended_fab_elevation=0x7f06011c;
    public final static int mtrl_extended_fab_end_padding=0x7f06011d;
    public final static int mtrl_extended_fab_end_padding_icon=0x7f06011e;
    public final static int mtrl_extended_fab_icon_size=0x7f06011f;
    public final static int mtrl_extended_fab_icon_text_spacing=0x7f060120;
    public final static int mtrl_extended_fab_min_height=0x7f060121;
    public final static int mtrl_extended_fab_min_width=0x7f060122;
    public final static int mtrl_extended_fab_start_padding=0x7f060123;
    public final static int mtrl_extended_fab_start_padding_icon=0x7f060124;
    public final static int mtrl_extended_fab_top_padding=0x7f060125;
    public final static int mtrl_extended_fab_translation_z_base=0x7f060126;
    public final static int mtrl_extended_fab_translation_z_hovered_focused=0x7f060127;
    public final static int mtrl_extended_fab_translation_z_pressed=0x7f060128;
    public final static int mtrl_fab_elevation=0x7f060129;
    public final static int mtrl_fab_min_touch_target=0x7f06012a;
    public final static int mtrl_fab_translation_z_hovered_focused=0x7f06012b;
    public final static int mtrl_fab_translation_z_pressed=0x7f06012c;
    public final static int mtrl_high_ripple_default_alpha=0x7f06012d;
    public final static int mtrl_high_ripple_focused_alpha=0x7f06012e;
    public final static int mtrl_high_ripple_hovered_alpha=0x7f06012f;
    public final static int mtrl_high_ripple_pressed_alpha=0x7f060130;
    public final static int mtrl_large_touch_target=0x7f060131;
    public final static int mtrl_low_ripple_default_alpha=0x7f060132;
    public final static int mtrl_low_ripple_focused_alpha=0x7f060133;
    public final static int mtrl_low_ripple_hovered_alpha=0x7f060134;
    public final static int mtrl_low_ripple_pressed_alpha=0x7f060135;
    public final static int mtrl_min_touch_target_size=0x7f060136;
    public final static int mtrl_navigation_elevation=0x7f060137;
    public final static int mtrl_navigation_item_horizontal_padding=0x7f060138;
    public final static int mtrl_navigation_item_icon_padding=0x7f060139;
    public final static int mtrl_navigation_item_icon_size=0x7f06013a;
    public final static int mtrl_navigation_item_shape_horizontal_margin=0x7f06013b;
    public final static int mtrl_navigation_item_shape_vertical_margin=0x7f06013c;
    public final static int mtrl_shape_corner_size_large_component=0x7f06013d;
    public final static int mtrl_shape_corner_size_medium_component=0x7f06013e;
    /**
     * This is a blank final with 0x13f assigned in the static block. That completes the three
     * corner-size constants at 0x13d, 0x13e and 0x13f.
     */
    public final static int mtrl_shape_corner_size_small_component;
    public final static int mtrl_slider_halo_radius=0x7f060140;
    public final static int mtrl_slider_label_padding=0x7f060141;
    public final static int mtrl_slider_label_radius=0x7f060142;
    public final static int mtrl_slider_label_square_side=0x7f060143;
    public final static int mtrl_slider_thumb_elevation=0x7f060144;
    public final static int mtrl_slider_thumb_radius=0x7f060145;
    public final static int mtrl_slider_track_height=0x7f060146;
    public final static int mtrl_slider_track_side_padding=0x7f060147;
    public final static int mtrl_slider_track_top=0x7f060148;
    public final static int mtrl_slider_widget_height=0x7f060149;
    public final static int mtrl_snackbar_action_text_color_alpha=0x7f06014a;
    /**
     * This is a blank final that becomes 0x14b in the static block. It sits between the two alpha
     * constants at 0x14a and 0x14c.
     */
    public final static int mtrl_snackbar_background_corner_radius;
    public final static int mtrl_snackbar_background_overlay_color_alpha=0x7f06014c;
    public final static int mtrl_snackbar_margin=0x7f06014d;
    public final static int mtrl_switch_thumb_elevation=0x7f06014e;
    public final static int mtrl_textinput_box_corner_radius_medium=0x7f06014f;
    public final static int mtrl_textinput_box_corner_radius_small=0x7f060150;
    /**
     * This line starts four consecutive blank finals, at 0x151, 0x152, 0x153 and 0x154. They are
     * followed by a declared constant at 0x155. The static block assigns them in this same order.
     */
    public final static int mtrl_textinput_box_label_cutout_padding;
    public final static int mtrl_textinput_box_stroke_width_default;
    public final static int mtrl_textinput_box_stroke_width_focused;
    public final static int mtrl_textinput_counter_margin_start;
    public final static int mtrl_textinput_end_icon_margin_start=0x7f060155;
    public final static int mtrl_textinput_outline_box_expanded_padding=0x7f060156;
    public final static int mtrl_textinput_start_icon_margin_end=0x7f060157;
    public final static int mtrl_toolbar_default_height=0x7f060158;
    public final static int mtrl_tooltip_arrowSize=0x7f060159;
    public final static int mtrl_tooltip_cornerSize=0x7f06015a;
    public final static int mtrl_tooltip_minHeight=0x7f06015b;
    public final static int mtrl_tooltip_minWidth=0x7f06015c;
    public final static int mtrl_tooltip_padding=0x7f06015d;
    public final static int mtrl_transition_shared_axis_slide_distance=0x7f06015e;
    /**
     * The notification_ constants run from 0x161 to 0x16f. Before them, 0x15f and 0x160 are
     * unused, since the mtrl_ run ends at 0x15e.
     */
    public final static int notification_action_icon_size=0x7f060161;
    public final static int notification_action_text_size=0x7f060162;
    public final static int notification_big_circle_margin=0x7f060163;
    public final static int notification_content_margin_start=0x7f060164;
    public final static int notification_large_icon_height=0x7f060165;
    public final static int notification_large_icon_width=0x7f060166;
    public final static int notification_main_column_padding_top=0x7f060167;
    public final static int notification_media_narrow_margin=0x7f060168;
    public final static int notification_right_icon_size=0x7f060169;
    public final static int notification_right_side_padding_top=0x7f06016a;
    public final static int notification_small_icon_background_padding=0x7f06016b;
    public final static int notification_small_icon_size_as_large=0x7f06016c;
    public final static int notification_subtext_size=0x7f06016d;
    public final static int notification_top_pad=0x7f06016e;
    public final static int notification_top_pad_large_text=0x7f06016f;
    /**
     * The value is 0x17c. The values from 0x170 through 0x17b between the last notification_
     * constant and this one are unused.
     */
    public final static int test_mtrl_calendar_day_cornerSize=0x7f06017c;
    /**
     * The tooltip_ constants run from 0x17d to 0x184. The last of them is the largest value in the
     * class.
     */
    public final static int tooltip_corner_radius=0x7f06017d;
    public final static int tooltip_horizontal_padding=0x7f06017e;
    public final static int tooltip_margin=0x7f06017f;
    public final static int tooltip_precise_anchor_extra_offset=0x7f060180;
    public final static int tooltip_precise_anchor_threshold=0x7f060181;
    public final static int tooltip_vertical_padding=0x7f060182;
    public final static int tooltip_y_offset_non_touch=0x7f060183;
    public final static int tooltip_y_offset_touch=0x7f060184;

    static {
        // This block runs once, when the class is first initialized. Each of its lines gives a
        // blank final its only value. Leaving out a line, or assigning a field twice, is a compile
        // error because Java's definite-assignment rules apply to static finals. The assignments
        // follow the fields' declaration order, and each value fits the ascending slot the field
        // occupies above.
        design_appbar_elevation=0x7f060065;
        design_bottom_sheet_peek_height_min=0x7f060073;
        design_fab_size_mini=0x7f060077;
        design_fab_size_normal=0x7f060078;
        design_navigation_icon_size=0x7f06007d;
        design_snackbar_padding_vertical=0x7f06008b;
        design_snackbar_padding_vertical_2lines=0x7f06008c;
        design_textinput_caption_translate_y=0x7f060092;
        // The value 0xe8 slots between the two neighbouring calendar constants. It is the only
        // calendar field set here rather than in its declaration.
        mtrl_calendar_day_height=0x7f0600e8;
        mtrl_edittext_rectangle_top_offset=0x7f060114;
        mtrl_exposed_dropdown_menu_popup_elevation=0x7f060115;
        mtrl_exposed_dropdown_menu_popup_vertical_padding=0x7f060117;
        // 0x13f completes the run of corner-size constants that starts at 0x13d.
        mtrl_shape_corner_size_small_component=0x7f06013f;
        mtrl_snackbar_background_corner_radius=0x7f06014b;
        mtrl_textinput_box_label_cutout_padding=0x7f060151;
        mtrl_textinput_box_stroke_width_default=0x7f060152;
        mtrl_textinput_box_stroke_width_focused=0x7f060153;
        // This is the last blank final to be assigned. Its value 0x154 is one below the declared
        // mtrl_textinput_end_icon_margin_start, so the four textinput box and counter values fill
        // 0x151 through 0x154 without a gap.
        mtrl_textinput_counter_margin_start=0x7f060154;
    }
}
