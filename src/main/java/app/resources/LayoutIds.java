/*
 * Holds int identifiers for layout entries in the same two styles as the drawable table: inline
 * constant initializers for some fields and blank finals assigned in a static block for the rest.
 * Values rise in the same order as the alphabetically sorted names, and no value repeats.
 */
package app.resources;

public final class LayoutIds {

    /**
     * First abc_ value, 2131492865, set in the static block; the abc_ entries then fill every
     * integer through 2131492892 without a gap, 28 values in all.
     */
    public static final int abc_action_bar_title_item;

    public static final int abc_action_bar_up_container = 2131492866;

    public static final int abc_action_menu_item_layout;

    public static final int abc_action_menu_layout;

    public static final int abc_action_mode_bar = 2131492869;

    public static final int abc_action_mode_close_item_material;

    public static final int abc_activity_chooser_view = 2131492871;

    public static final int abc_activity_chooser_view_list_item = 2131492872;

    public static final int abc_alert_dialog_button_bar_material = 2131492873;

    public static final int abc_alert_dialog_material = 2131492874;

    public static final int abc_alert_dialog_title_material = 2131492875;

    public static final int abc_cascading_menu_item_layout;

    public static final int abc_dialog_title_material;

    public static final int abc_expanded_menu_layout;

    public static final int abc_list_menu_item_checkbox;

    public static final int abc_list_menu_item_icon;

    public static final int abc_list_menu_item_layout;

    public static final int abc_list_menu_item_radio;

    public static final int abc_popup_menu_header_item_layout;

    public static final int abc_popup_menu_item_layout;

    public static final int abc_screen_content_include = 2131492885;

    public static final int abc_screen_simple;

    public static final int abc_screen_simple_overlay_action_mode;

    public static final int abc_screen_toolbar;

    public static final int abc_search_dropdown_item_icons_2line;

    public static final int abc_search_view;

    public static final int abc_select_dialog_material = 2131492891;

    public static final int abc_tooltip;

    /**
     * After abc_tooltip at 2131492892 the numbering skips to 2131492905, and the notification
     * entries that follow leave further holes, such as 2131492957 through 2131492962.
     */
    public static final int custom_dialog = 2131492905;

    public static final int notification_action = 2131492955;

    public static final int notification_action_tombstone = 2131492956;

    public static final int notification_template_custom_big = 2131492963;

    public static final int notification_template_icon_group = 2131492964;

    public static final int notification_template_part_chronometer = 2131492968;

    public static final int notification_template_part_time = 2131492969;

    public static final int select_dialog_item_material = 2131492971;

    public static final int select_dialog_multichoice_material = 2131492972;

    public static final int select_dialog_singlechoice_material = 2131492973;

    /**
     * The only field without an abc_ prefix that is a blank final; the static block gives it
     * 2131492976, the largest value in the class.
     */
    public static final int support_simple_spinner_dropdown_item;

    static {
        // Executed once during class initialization, which the first read of one of these blank
        // finals triggers. The inline constants above are copied into callers at compile time, so
        // reading them never triggers it.
        abc_action_bar_title_item = 2131492865;
        abc_action_menu_item_layout = 2131492867;
        abc_action_menu_layout = 2131492868;
        abc_action_mode_close_item_material = 2131492870;
        abc_cascading_menu_item_layout = 2131492876;
        abc_dialog_title_material = 2131492877;
        abc_expanded_menu_layout = 2131492878;
        abc_list_menu_item_checkbox = 2131492879;
        abc_list_menu_item_icon = 2131492880;
        abc_list_menu_item_layout = 2131492881;
        abc_list_menu_item_radio = 2131492882;
        abc_popup_menu_header_item_layout = 2131492883;
        abc_popup_menu_item_layout = 2131492884;
        abc_screen_simple = 2131492886;
        abc_screen_simple_overlay_action_mode = 2131492887;
        abc_screen_toolbar = 2131492888;
        abc_search_dropdown_item_icons_2line = 2131492889;
        abc_search_view = 2131492890;
        abc_tooltip = 2131492892;
        support_simple_spinner_dropdown_item = 2131492976;
    }
}
