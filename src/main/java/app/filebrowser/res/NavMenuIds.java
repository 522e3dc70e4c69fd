/*
 * Holds fixed integer ids for four bottom navigation menu variants, a path change menu, and
 * entries named provider_paths and searchable; the values are not consecutive.
 */
package app.filebrowser.res;

public final class NavMenuIds {
    public static final int bottom_nav_items = 0x7f140001;
    public static final int bottom_nav_items_folderchooser = 0x7f140002;
    public static final int bottom_nav_items_multiselect = 0x7f140003;
    public static final int bottom_nav_items_multiselect_filechooser = 0x7f140004;
    public static final int path_change_menu = 0x7f140008;
    public static final int provider_paths = 0x7f14000a;
    public static final int searchable = 0x7f14000b;
}
