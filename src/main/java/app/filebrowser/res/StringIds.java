/*
 * Maps each string resource name to a fixed int id so that code can name a text by constant. Every
 * field is static final and initialised with a literal, so Java treats each one as a compile-time
 * constant and copies its value into the classes that read it. A changed value here takes effect
 * in those classes only after they are recompiled.
 */
package app.filebrowser.res;

/**
 * Every value shares the upper half 0x7f11, unlike ArrayIds at 0x7f03 or ToolbarMenuIds at 0x7f0d,
 * so an id from one of those classes never equals an id here.
 */
public final class StringIds {
    /**
     * Each id is larger than the one above it, in the same order as the names sort, but with gaps.
     * For example, abc_capital_on is 0x7f110007 and the next entry, abc_search_hint, is
     * 0x7f110012, so no id can be derived by adding one to its neighbor.
     */
    public static final int abc_action_bar_home_description = 0x7f110000;
    public static final int abc_action_bar_up_description = 0x7f110001;
    public static final int abc_action_menu_overflow_description = 0x7f110002;
    public static final int abc_action_mode_done = 0x7f110003;
    public static final int abc_activity_chooser_view_see_all = 0x7f110004;
    public static final int abc_activitychooserview_choose_application = 0x7f110005;
    public static final int abc_capital_off = 0x7f110006;
    public static final int abc_capital_on = 0x7f110007;
    public static final int abc_search_hint = 0x7f110012;
    public static final int abc_searchview_description_clear = 0x7f110013;
    public static final int abc_searchview_description_query = 0x7f110014;
    public static final int abc_searchview_description_search = 0x7f110015;
    public static final int abc_searchview_description_submit = 0x7f110016;
    public static final int abc_searchview_description_voice = 0x7f110017;
    public static final int abc_shareactionprovider_share_with = 0x7f110018;
    public static final int abc_shareactionprovider_share_with_application = 0x7f110019;
    public static final int abc_toolbar_collapse_description = 0x7f11001a;
    public static final int app_name = 0x7f11001f;
    public static final int appbar_scrolling_view_behavior = 0x7f110020;
    public static final int back = 0x7f110021;
    public static final int bottom_sheet_behavior = 0x7f110023;
    public static final int cancel = 0x7f110028;
    public static final int character_counter_pattern = 0x7f11002b;
    public static final int chooseitems = 0x7f11002d;
    /**
     * From chooseitems at 0x7f11002d to copy at 0x7f11005f the step is 0x32, that is 50, the
     * widest gap before the one between moving and new_folder.
     */
    public static final int copy = 0x7f11005f;
    public static final int copying = 0x7f110060;
    public static final int cut = 0x7f110065;
    public static final int delete = 0x7f110067;
    public static final int delete_dialog_message = 0x7f110068;
    public static final int delete_dialog_title = 0x7f110069;
    public static final int delete_error = 0x7f11006a;
    public static final int delete_progress = 0x7f11006b;
    public static final int directory = 0x7f11006f;
    public static final int error_common = 0x7f110073;
    public static final int error_no_permissions = 0x7f110075;
    public static final int external_storage = 0x7f110077;
    public static final int external_storage_error = 0x7f110078;
    public static final int file = 0x7f11007d;
    public static final int file_image = 0x7f110080;
    public static final int file_info = 0x7f110081;
    public static final int file_modified = 0x7f110082;
    public static final int file_path = 0x7f110083;
    public static final int file_size = 0x7f110084;
    public static final int file_type = 0x7f110085;
    public static final int file_type_multiple = 0x7f110086;
    public static final int file_type_plain = 0x7f110087;
    /**
     * Follows file_type_plain at 0x7f110087 because '_' sorts before 'b', so the file_ names end
     * before filebrowser_provider takes 0x7f110088.
     */
    public static final int filebrowser_provider = 0x7f110088;
    public static final int filter = 0x7f110089;
    public static final int filter_only = 0x7f11008a;
    public static final int folder_creation_error = 0x7f11008c;
    public static final int internal_storage = 0x7f11009f;
    public static final int invalid_selections = 0x7f1100a0;
    public static final int more = 0x7f1100d0;
    public static final int moving = 0x7f1100d1;
    /**
     * moving is 0x7f1100d1 and new_folder is 0x7f110111, a step of 0x40, so the 63 values between
     * them belong to no constant here.
     */
    public static final int new_folder = 0x7f110111;
    public static final int no_app_to_handle = 0x7f110114;
    public static final int no_files_paste = 0x7f110116;
    public static final int no_items_selected = 0x7f110117;
    public static final int no_operation_error = 0x7f110118;
    public static final int ok = 0x7f11011a;
    public static final int password_toggle_content_description = 0x7f11011c;
    public static final int paste = 0x7f11011d;
    public static final int pasting_error = 0x7f11011e;
    /**
     * The path_password_ names come after pasting_error because "pas" sorts before "pat", which
     * gives them the four ids 0x7f11011f to 0x7f110122.
     */
    public static final int path_password_eye = 0x7f11011f;
    public static final int path_password_eye_mask_strike_through = 0x7f110120;
    public static final int path_password_eye_mask_visible = 0x7f110121;
    public static final int path_password_strike_through = 0x7f110122;
    public static final int permission_error = 0x7f110123;
    public static final int permission_request_error = 0x7f110124;
    public static final int properties = 0x7f11012d;
    public static final int properties_title = 0x7f11012e;
    public static final int property_error = 0x7f11012f;
    public static final int read_only = 0x7f110130;
    public static final int refresh = 0x7f110136;
    public static final int rename = 0x7f110137;
    public static final int rename_dialog_title = 0x7f110138;
    public static final int rename_error = 0x7f110139;
    public static final int root = 0x7f11013c;
    public static final int search = 0x7f110144;
    public static final int search_menu_title = 0x7f110145;
    public static final int searchfiles = 0x7f110146;
    public static final int select = 0x7f110147;
    /**
     * select_multiple precedes selectall because '_' sorts before 'a', and selectall precedes
     * selected_items because 'a' sorts before 'e'.
     */
    public static final int select_multiple = 0x7f110148;
    public static final int selectall = 0x7f110149;
    public static final int selected_items = 0x7f11014a;
    public static final int selection_error_single = 0x7f11014b;
    public static final int share = 0x7f11014d;
    public static final int sharing_no_app = 0x7f11014e;
    public static final int show_hidden_folders = 0x7f11014f;
    public static final int showfoldersize = 0x7f110151;
    public static final int showhiddenfolder = 0x7f110152;
    public static final int sort = 0x7f110156;
    public static final int sort_by = 0x7f110157;
    public static final int status_bar_notification_info_overflow = 0x7f110159;
    public static final int unselectall = 0x7f110163;
    /**
     * wait has the largest value in the class, 0x7f110169, and abc_action_bar_home_description has
     * the smallest, 0x7f110000.
     */
    public static final int wait = 0x7f110169;
}
