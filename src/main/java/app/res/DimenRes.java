/*
 * Declares integer resource identifiers for dimension values, grouped by name prefix into compat
 * buttons, notifications and browser-action menus; the class has no methods and no state beyond
 * these constants.
 */
package app.res;

public final class DimenRes {
    public static final int compat_button_inset_horizontal_material = 0x7f0700a0;
    public static final int compat_button_inset_vertical_material = 0x7f0700a1;
    public static final int compat_button_padding_horizontal_material = 0x7f0700a2;
    public static final int compat_button_padding_vertical_material = 0x7f0700a3;
    public static final int compat_control_corner_material = 0x7f0700a4;
    public static final int compat_notification_large_icon_max_height = 0x7f0700a5;
    public static final int compat_notification_large_icon_max_width = 0x7f0700a6;
    public static final int notification_action_icon_size = 0x7f070285;
    public static final int notification_action_text_size = 0x7f070286;
    public static final int notification_big_circle_margin = 0x7f070287;
    public static final int notification_content_margin_start = 0x7f070288;
    public static final int notification_large_icon_height = 0x7f070289;
    public static final int notification_large_icon_width = 0x7f07028a;
    public static final int notification_main_column_padding_top = 0x7f07028b;
    public static final int notification_media_narrow_margin = 0x7f07028c;
    public static final int notification_right_icon_size = 0x7f07028d;
    public static final int notification_right_side_padding_top = 0x7f07028e;
    public static final int notification_small_icon_background_padding = 0x7f07028f;
    public static final int notification_small_icon_size_as_large = 0x7f070290;
    public static final int notification_subtext_size = 0x7f070291;
    public static final int notification_top_pad = 0x7f070292;
    public static final int notification_top_pad_large_text = 0x7f070293;
    /**
     * These two are blank finals set in the static block below, so unlike the fields above they
     * are not compile-time constants. Other classes read them at run time instead of having the
     * value copied in when compiled, and they cannot serve as switch case labels.
     */
    public static final int browser_actions_context_menu_max_width;
    public static final int browser_actions_context_menu_min_padding;
    static {
        browser_actions_context_menu_max_width = 0x7f070087;
        browser_actions_context_menu_min_padding = 0x7f070088;
    }
}
