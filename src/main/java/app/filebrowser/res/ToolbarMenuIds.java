/*
 * Holds ids for default and multiselect toolbar menus, each with a filechooser variant, at
 * consecutive values.
 */
package app.filebrowser.res;

public final class ToolbarMenuIds {
    public static final int toolbar_default_menu = 0x7f0d0003;
    public static final int toolbar_default_menu_filechooser = 0x7f0d0004;
    public static final int toolbar_multiselect_menu = 0x7f0d0005;
    public static final int toolbar_multiselect_menu_filechooser = 0x7f0d0006;
}
