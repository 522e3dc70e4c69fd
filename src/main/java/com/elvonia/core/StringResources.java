/*
 * Gives several hundred readable names fixed int values, so other code can refer to an entry by
 * name instead of by number. The class has no methods and no changing state. Each member is a
 * public static final int set from a literal, which makes it a compile-time constant that the Java
 * compiler copies into every class that uses it, so a changed value reaches callers only once they
 * are recompiled too. All 351 values share the upper half 0x7f11 and rise strictly in declaration
 * order, from 0x7f110000 to 0x7f11016b, but not always one step at a time. Look a value up by its
 * name and never compute it from a neighbour.
 */
package com.elvonia.core;

/**
 * Declared final, so it cannot be subclassed. No constructor is written, so Java still supplies a
 * public no-argument one, but an instance carries nothing because every member is static and read
 * through the class name.
 */
public final class StringResources {
	/**
	 * Lowest value in the table, with low 16 bits 0x0000. Every other constant shares the upper 16
	 * bits 0x7f11 with this one and differs only in the low half. That low half is a place in a
	 * shared number range, not a position in the file, because some values in the range belong to
	 * no name here.
	 */
	public static final int abc_action_bar_home_description=0x7f110000;
	public static final int abc_action_bar_up_description=0x7f110001;
	public static final int abc_action_menu_overflow_description=0x7f110002;
	public static final int abc_action_mode_done=0x7f110003;
	public static final int abc_activity_chooser_view_see_all=0x7f110004;
	public static final int abc_activitychooserview_choose_application=0x7f110005;
	public static final int abc_capital_off=0x7f110006;
	public static final int abc_capital_on=0x7f110007;
	public static final int abc_menu_alt_shortcut_label=0x7f110008;
	public static final int abc_menu_ctrl_shortcut_label=0x7f110009;
	public static final int abc_menu_delete_shortcut_label=0x7f11000a;
	public static final int abc_menu_enter_shortcut_label=0x7f11000b;
	public static final int abc_menu_function_shortcut_label=0x7f11000c;
	public static final int abc_menu_meta_shortcut_label=0x7f11000d;
	public static final int abc_menu_shift_shortcut_label=0x7f11000e;
	public static final int abc_menu_space_shortcut_label=0x7f11000f;
	public static final int abc_menu_sym_shortcut_label=0x7f110010;
	public static final int abc_prepend_shortcut_label=0x7f110011;
	public static final int abc_search_hint=0x7f110012;
	public static final int abc_searchview_description_clear=0x7f110013;
	public static final int abc_searchview_description_query=0x7f110014;
	public static final int abc_searchview_description_search=0x7f110015;
	public static final int abc_searchview_description_submit=0x7f110016;
	public static final int abc_searchview_description_voice=0x7f110017;
	public static final int abc_shareactionprovider_share_with=0x7f110018;
	public static final int abc_shareactionprovider_share_with_application=0x7f110019;
	public static final int abc_toolbar_collapse_description=0x7f11001a;
	/**
	 * Names throughout the class appear in ascending character order, and the values rise along
	 * with them. Underscore sorts before lowercase letters, which is why
	 * abc_activity_chooser_view_see_all above comes before
	 * abc_activitychooserview_choose_application. Sorting these constants by name or by value
	 * therefore gives the same sequence.
	 */
	public static final int action_settings=0x7f11001b;
	public static final int alert=0x7f11001c;
	public static final int allow=0x7f11001d;
	/**
	 * The step from 0x7f11001d on allow to 0x7f11001f here leaves 0x7f11001e unused, the first of
	 * 13 such skipped values in the table. A value computed as allow + 1 would match no constant
	 * in this class.
	 */
	public static final int app_name=0x7f11001f;
	public static final int appbar_scrolling_view_behavior=0x7f110020;
	public static final int back=0x7f110021;
	public static final int bootstrap=0x7f110022;
	public static final int bottom_sheet_behavior=0x7f110023;
	public static final int bottomsheet_action_expand_halfway=0x7f110024;
	public static final int camera_name=0x7f110025;
	public static final int camera_permission=0x7f110026;
	public static final int camera_permission_request_text=0x7f110027;
	public static final int cancel=0x7f110028;
	public static final int character_counter_content_description=0x7f110029;
	public static final int character_counter_overflowed_content_description=0x7f11002a;
	public static final int character_counter_pattern=0x7f11002b;
	public static final int chip_text=0x7f11002c;
	public static final int chooseitems=0x7f11002d;
	public static final int chrome_update=0x7f11002e;
	public static final int clear_cache=0x7f11002f;
	public static final int clear_text_end_icon_content_description=0x7f110030;
	public static final int close=0x7f110031;
	/**
	 * Names with this prefix run from here through the tooltip entry at 0x7f110049. That is 23
	 * names spread over 24 values (0x32 to 0x49 is 50 to 73 in decimal), because one value inside
	 * the run is skipped further down.
	 */
	public static final int com_facebook_device_auth_instructions=0x7f110032;
	public static final int com_facebook_image_download_unknown_error=0x7f110033;
	public static final int com_facebook_internet_permission_error_message=0x7f110034;
	public static final int com_facebook_internet_permission_error_title=0x7f110035;
	public static final int com_facebook_like_button_liked=0x7f110036;
	public static final int com_facebook_like_button_not_liked=0x7f110037;
	public static final int com_facebook_loading=0x7f110038;
	public static final int com_facebook_loginview_cancel_action=0x7f110039;
	public static final int com_facebook_loginview_log_in_button=0x7f11003a;
	public static final int com_facebook_loginview_log_in_button_continue=0x7f11003b;
	public static final int com_facebook_loginview_log_in_button_long=0x7f11003c;
	public static final int com_facebook_loginview_log_out_action=0x7f11003d;
	public static final int com_facebook_loginview_log_out_button=0x7f11003e;
	public static final int com_facebook_loginview_logged_in_as=0x7f11003f;
	public static final int com_facebook_loginview_logged_in_using_facebook=0x7f110040;
	/**
	 * The value before this one is 0x7f110040, so 0x7f110041 is the value skipped inside this
	 * prefixed run. The send and share button constants differ by one from each other but by two
	 * from the entry above.
	 */
	public static final int com_facebook_send_button_text=0x7f110042;
	public static final int com_facebook_share_button_text=0x7f110043;
	public static final int com_facebook_smart_device_instructions=0x7f110044;
	public static final int com_facebook_smart_device_instructions_or=0x7f110045;
	public static final int com_facebook_smart_login_confirmation_cancel=0x7f110046;
	public static final int com_facebook_smart_login_confirmation_continue_as=0x7f110047;
	public static final int com_facebook_smart_login_confirmation_title=0x7f110048;
	public static final int com_facebook_tooltip_default=0x7f110049;
	/**
	 * Because each member is a constant expression, it can serve directly as a case label in a
	 * switch over an int. With strictly rising, distinct values, no two case labels taken from
	 * this class can collide at compile time.
	 */
	public static final int common_google_play_services_enable_button=0x7f11004a;
	public static final int common_google_play_services_enable_text=0x7f11004b;
	public static final int common_google_play_services_enable_title=0x7f11004c;
	public static final int common_google_play_services_install_button=0x7f11004d;
	public static final int common_google_play_services_install_text=0x7f11004e;
	public static final int common_google_play_services_install_title=0x7f11004f;
	public static final int common_google_play_services_notification_channel_name=0x7f110050;
	public static final int common_google_play_services_notification_ticker=0x7f110051;
	public static final int common_google_play_services_unknown_issue=0x7f110052;
	public static final int common_google_play_services_unsupported_text=0x7f110053;
	public static final int common_google_play_services_update_button=0x7f110054;
	public static final int common_google_play_services_update_text=0x7f110055;
	public static final int common_google_play_services_update_title=0x7f110056;
	public static final int common_google_play_services_updating_text=0x7f110057;
	public static final int common_google_play_services_wear_update_text=0x7f110058;
	public static final int common_open_on_phone=0x7f110059;
	public static final int common_signin_button_text=0x7f11005a;
	public static final int common_signin_button_text_long=0x7f11005b;
	public static final int contacts_permission_rationale=0x7f11005c;
	public static final int content_update_in_progress=0x7f11005d;
	public static final int continue_btn=0x7f11005e;
	public static final int copy=0x7f11005f;
	public static final int copying=0x7f110060;
	public static final int course_materials_updated=0x7f110061;
	public static final int crop_image_activity_no_permissions=0x7f110062;
	public static final int crop_image_activity_title=0x7f110063;
	public static final int crop_image_menu_crop=0x7f110064;
	public static final int cut=0x7f110065;
	/**
	 * Here the sequence goes from 0x7f110065 on cut to 0x7f110067, so 0x7f110066 is not assigned
	 * to any name in this class.
	 */
	public static final int delete=0x7f110067;
	public static final int delete_dialog_message=0x7f110068;
	public static final int delete_dialog_title=0x7f110069;
	public static final int delete_error=0x7f11006a;
	public static final int delete_progress=0x7f11006b;
	public static final int desc_google_icon=0x7f11006c;
	public static final int dex_mode=0x7f11006d;
	public static final int dialogname=0x7f11006e;
	public static final int directory=0x7f11006f;
	public static final int done=0x7f110070;
	public static final int enable_system_settings=0x7f110071;
	public static final int enter_a_password=0x7f110072;
	public static final int error_common=0x7f110073;
	public static final int error_icon_content_description=0x7f110074;
	public static final int error_no_permissions=0x7f110075;
	public static final int exposed_dropdown_menu_content_description=0x7f110076;
	public static final int external_storage=0x7f110077;
	public static final int external_storage_error=0x7f110078;
	public static final int fab_transformation_scrim_behavior=0x7f110079;
	public static final int fab_transformation_sheet_behavior=0x7f11007a;
	public static final int facebook_app_id=0x7f11007b;
	public static final int fcm_fallback_notification_channel_label=0x7f11007c;
	public static final int file=0x7f11007d;
	public static final int file_downloaded=0x7f11007e;
	public static final int file_explorer_name=0x7f11007f;
	public static final int file_image=0x7f110080;
	public static final int file_info=0x7f110081;
	public static final int file_modified=0x7f110082;
	public static final int file_path=0x7f110083;
	public static final int file_size=0x7f110084;
	public static final int file_type=0x7f110085;
	public static final int file_type_multiple=0x7f110086;
	public static final int file_type_plain=0x7f110087;
	public static final int filebrowser_provider=0x7f110088;
	public static final int filter=0x7f110089;
	public static final int filter_only=0x7f11008a;
	/**
	 * filter_only holds 0x7f11008a and this entry 0x7f11008c. The skipped 0x7f11008b matches
	 * nothing here.
	 */
	public static final int folder_creation_error=0x7f11008c;
	public static final int force_sync=0x7f11008d;
	public static final int gallery_name=0x7f11008e;
	/**
	 * Another single skipped value: gallery_name is 0x7f11008e and this is 0x7f110090, leaving out
	 * 0x7f11008f.
	 */
	public static final int getting_ready=0x7f110090;
	/**
	 * The widest jump in the table: from 0x7f110090 on getting_ready to 0x7f110096 here. The five
	 * values 0x7f110091 through 0x7f110095 belong to no constant, so the low half of this value
	 * (150) is already 8 more than the 142 names declared before it.
	 */
	public static final int hide_bottom_view_on_scroll_behavior=0x7f110096;
	public static final int ic_flip_24=0x7f110097;
	public static final int ic_flip_24_horizontally=0x7f110098;
	public static final int ic_flip_24_vertically=0x7f110099;
	public static final int ic_rotate_left_24=0x7f11009a;
	public static final int ic_rotate_right_24=0x7f11009b;
	public static final int icon_content_description=0x7f11009c;
	public static final int ignore_button=0x7f11009d;
	public static final int install=0x7f11009e;
	public static final int internal_storage=0x7f11009f;
	public static final int invalid_selections=0x7f1100a0;
	public static final int item_view_role_description=0x7f1100a1;
	public static final int items_synced_so_far=0x7f1100a2;
	/**
	 * items_synced_so_far is 0x7f1100a2 and this is 0x7f1100a4, so 0x7f1100a3 is skipped and no
	 * name in the class carries it.
	 */
	public static final int label=0x7f1100a4;
	public static final int learning_material=0x7f1100a5;
	public static final int loading=0x7f1100a6;
	public static final int location_permission=0x7f1100a7;
	public static final int location_permission_request_text=0x7f1100a8;
	public static final int m3_ref_typeface_brand_medium=0x7f1100a9;
	public static final int m3_ref_typeface_brand_regular=0x7f1100aa;
	public static final int m3_ref_typeface_plain_medium=0x7f1100ab;
	public static final int m3_ref_typeface_plain_regular=0x7f1100ac;
	public static final int m3_sys_motion_easing_emphasized=0x7f1100ad;
	public static final int m3_sys_motion_easing_emphasized_accelerate=0x7f1100ae;
	public static final int m3_sys_motion_easing_emphasized_decelerate=0x7f1100af;
	public static final int m3_sys_motion_easing_emphasized_path_data=0x7f1100b0;
	public static final int m3_sys_motion_easing_legacy=0x7f1100b1;
	public static final int m3_sys_motion_easing_legacy_accelerate=0x7f1100b2;
	public static final int m3_sys_motion_easing_legacy_decelerate=0x7f1100b3;
	public static final int m3_sys_motion_easing_linear=0x7f1100b4;
	public static final int m3_sys_motion_easing_standard=0x7f1100b5;
	public static final int m3_sys_motion_easing_standard_accelerate=0x7f1100b6;
	public static final int m3_sys_motion_easing_standard_decelerate=0x7f1100b7;
	public static final int mail_database=0x7f1100b8;
	public static final int material_clock_display_divider=0x7f1100b9;
	public static final int material_clock_toggle_content_description=0x7f1100ba;
	public static final int material_hour_selection=0x7f1100bb;
	public static final int material_hour_suffix=0x7f1100bc;
	public static final int material_minute_selection=0x7f1100bd;
	public static final int material_minute_suffix=0x7f1100be;
	public static final int material_motion_easing_accelerated=0x7f1100bf;
	public static final int material_motion_easing_decelerated=0x7f1100c0;
	public static final int material_motion_easing_emphasized=0x7f1100c1;
	public static final int material_motion_easing_linear=0x7f1100c2;
	public static final int material_motion_easing_standard=0x7f1100c3;
	public static final int material_slider_range_end=0x7f1100c4;
	public static final int material_slider_range_start=0x7f1100c5;
	public static final int material_timepicker_am=0x7f1100c6;
	public static final int material_timepicker_clock_mode_description=0x7f1100c7;
	public static final int material_timepicker_hour=0x7f1100c8;
	public static final int material_timepicker_minute=0x7f1100c9;
	public static final int material_timepicker_pm=0x7f1100ca;
	public static final int material_timepicker_select_time=0x7f1100cb;
	public static final int material_timepicker_text_input_mode_description=0x7f1100cc;
	public static final int messenger_send_button_text=0x7f1100cd;
	public static final int microphone_permission=0x7f1100ce;
	public static final int microphone_permission_request_text=0x7f1100cf;
	public static final int more=0x7f1100d0;
	public static final int moving=0x7f1100d1;
	public static final int mr_button_content_description=0x7f1100d2;
	public static final int mr_cast_button_connected=0x7f1100d3;
	public static final int mr_cast_button_connecting=0x7f1100d4;
	public static final int mr_cast_button_disconnected=0x7f1100d5;
	public static final int mr_cast_dialog_title_view_placeholder=0x7f1100d6;
	public static final int mr_chooser_searching=0x7f1100d7;
	public static final int mr_chooser_title=0x7f1100d8;
	public static final int mr_controller_album_art=0x7f1100d9;
	public static final int mr_controller_casting_screen=0x7f1100da;
	public static final int mr_controller_close_description=0x7f1100db;
	public static final int mr_controller_collapse_group=0x7f1100dc;
	public static final int mr_controller_disconnect=0x7f1100dd;
	public static final int mr_controller_expand_group=0x7f1100de;
	public static final int mr_controller_no_info_available=0x7f1100df;
	public static final int mr_controller_no_media_selected=0x7f1100e0;
	public static final int mr_controller_pause=0x7f1100e1;
	public static final int mr_controller_play=0x7f1100e2;
	public static final int mr_controller_stop=0x7f1100e3;
	public static final int mr_controller_stop_casting=0x7f1100e4;
	public static final int mr_controller_volume_slider=0x7f1100e5;
	public static final int mr_dialog_default_group_name=0x7f1100e6;
	public static final int mr_dialog_groupable_header=0x7f1100e7;
	public static final int mr_dialog_transferable_header=0x7f1100e8;
	public static final int mr_system_route_name=0x7f1100e9;
	public static final int mr_user_route_category_name=0x7f1100ea;
	public static final int mtrl_badge_numberless_content_description=0x7f1100eb;
	public static final int mtrl_chip_close_icon_content_description=0x7f1100ec;
	public static final int mtrl_exceed_max_badge_number_content_description=0x7f1100ed;
	public static final int mtrl_exceed_max_badge_number_suffix=0x7f1100ee;
	public static final int mtrl_picker_a11y_next_month=0x7f1100ef;
	public static final int mtrl_picker_a11y_prev_month=0x7f1100f0;
	public static final int mtrl_picker_announce_current_selection=0x7f1100f1;
	public static final int mtrl_picker_cancel=0x7f1100f2;
	public static final int mtrl_picker_confirm=0x7f1100f3;
	public static final int mtrl_picker_date_header_selected=0x7f1100f4;
	public static final int mtrl_picker_date_header_title=0x7f1100f5;
	public static final int mtrl_picker_date_header_unselected=0x7f1100f6;
	public static final int mtrl_picker_day_of_week_column_header=0x7f1100f7;
	public static final int mtrl_picker_invalid_format=0x7f1100f8;
	public static final int mtrl_picker_invalid_format_example=0x7f1100f9;
	public static final int mtrl_picker_invalid_format_use=0x7f1100fa;
	public static final int mtrl_picker_invalid_range=0x7f1100fb;
	public static final int mtrl_picker_navigate_to_year_description=0x7f1100fc;
	public static final int mtrl_picker_out_of_range=0x7f1100fd;
	public static final int mtrl_picker_range_header_only_end_selected=0x7f1100fe;
	public static final int mtrl_picker_range_header_only_start_selected=0x7f1100ff;
	/**
	 * The low half here carries past 0x00ff: the entry above is 0x7f1100ff and this one is
	 * 0x7f110100. The value keeps rising as a whole int, so comparing full values still matches
	 * declaration order even though the lowest byte restarts at zero.
	 */
	public static final int mtrl_picker_range_header_selected=0x7f110100;
	public static final int mtrl_picker_range_header_title=0x7f110101;
	public static final int mtrl_picker_range_header_unselected=0x7f110102;
	public static final int mtrl_picker_save=0x7f110103;
	public static final int mtrl_picker_text_input_date_hint=0x7f110104;
	public static final int mtrl_picker_text_input_date_range_end_hint=0x7f110105;
	public static final int mtrl_picker_text_input_date_range_start_hint=0x7f110106;
	public static final int mtrl_picker_text_input_day_abbr=0x7f110107;
	public static final int mtrl_picker_text_input_month_abbr=0x7f110108;
	public static final int mtrl_picker_text_input_year_abbr=0x7f110109;
	public static final int mtrl_picker_toggle_to_calendar_input_mode=0x7f11010a;
	public static final int mtrl_picker_toggle_to_day_selection=0x7f11010b;
	public static final int mtrl_picker_toggle_to_text_input_mode=0x7f11010c;
	public static final int mtrl_picker_toggle_to_year_selection=0x7f11010d;
	public static final int mtrl_timepicker_confirm=0x7f11010e;
	public static final int name_sign_in_activity=0x7f11010f;
	public static final int network_bootstrap=0x7f110110;
	public static final int new_folder=0x7f110111;
	public static final int next=0x7f110112;
	public static final int no=0x7f110113;
	public static final int no_app_to_handle=0x7f110114;
	public static final int no_content_available_sync=0x7f110115;
	public static final int no_files_paste=0x7f110116;
	public static final int no_items_selected=0x7f110117;
	public static final int no_operation_error=0x7f110118;
	public static final int not_now=0x7f110119;
	public static final int ok=0x7f11011a;
	/**
	 * okay and ok on the line above are separate constants, 0x7f11011b and 0x7f11011a. Code that
	 * tests a value against one of them will not match the other.
	 */
	public static final int okay=0x7f11011b;
	public static final int password_toggle_content_description=0x7f11011c;
	public static final int paste=0x7f11011d;
	public static final int pasting_error=0x7f11011e;
	public static final int path_password_eye=0x7f11011f;
	public static final int path_password_eye_mask_strike_through=0x7f110120;
	public static final int path_password_eye_mask_visible=0x7f110121;
	public static final int path_password_strike_through=0x7f110122;
	public static final int permission_error=0x7f110123;
	public static final int permission_request_error=0x7f110124;
	public static final int phone_permission=0x7f110125;
	public static final int phone_permission_request_text=0x7f110126;
	public static final int pick_image_intent_chooser_title=0x7f110127;
	public static final int play=0x7f110128;
	public static final int playing=0x7f110129;
	public static final int playing_done=0x7f11012a;
	public static final int previous=0x7f11012b;
	/**
	 * previous holds 0x7f11012b and this entry 0x7f11012d, so 0x7f11012c is skipped and maps to no
	 * name here.
	 */
	public static final int properties=0x7f11012d;
	public static final int properties_title=0x7f11012e;
	public static final int property_error=0x7f11012f;
	public static final int read_only=0x7f110130;
	public static final int record=0x7f110131;
	public static final int record_audio_name=0x7f110132;
	public static final int record_video_name=0x7f110133;
	public static final int recording=0x7f110134;
	public static final int recording_done=0x7f110135;
	public static final int refresh=0x7f110136;
	public static final int rename=0x7f110137;
	public static final int rename_dialog_title=0x7f110138;
	public static final int rename_error=0x7f110139;
	public static final int report_activity=0x7f11013a;
	public static final int report_issue=0x7f11013b;
	public static final int root=0x7f11013c;
	public static final int rta_dialog_cancel=0x7f11013d;
	public static final int rta_dialog_message=0x7f11013e;
	public static final int rta_dialog_no=0x7f11013f;
	public static final int rta_dialog_ok=0x7f110140;
	public static final int rta_dialog_title=0x7f110141;
	public static final int run_in_background=0x7f110142;
	public static final int scan_this_from_receiver_device=0x7f110143;
	public static final int search=0x7f110144;
	public static final int search_menu_title=0x7f110145;
	public static final int searchfiles=0x7f110146;
	public static final int select=0x7f110147;
	public static final int select_multiple=0x7f110148;
	public static final int selectall=0x7f110149;
	public static final int selected_items=0x7f11014a;
	public static final int selection_error_single=0x7f11014b;
	public static final int server_client_id=0x7f11014c;
	public static final int share=0x7f11014d;
	public static final int sharing_no_app=0x7f11014e;
	public static final int show_hidden_folders=0x7f11014f;
	public static final int show_logs=0x7f110150;
	public static final int showfoldersize=0x7f110151;
	public static final int showhiddenfolder=0x7f110152;
	public static final int sign_out=0x7f110153;
	public static final int signed_in_fmt=0x7f110154;
	public static final int signed_out=0x7f110155;
	public static final int sort=0x7f110156;
	public static final int sort_by=0x7f110157;
	/**
	 * sort_by is 0x7f110157 and this is 0x7f110159, which leaves 0x7f110158 unassigned. This is
	 * the last skipped value before the end of the table.
	 */
	public static final int status_bar_notification_info_overflow=0x7f110159;
	public static final int stop=0x7f11015a;
	public static final int storage_permission=0x7f11015b;
	public static final int storage_permission_request_text=0x7f11015c;
	public static final int sync_complete_count=0x7f11015d;
	public static final int sync_item_count=0x7f11015e;
	public static final int synchronization_complete=0x7f11015f;
	public static final int synchronization_completed_so_far=0x7f110160;
	public static final int system_settings=0x7f110161;
	public static final int title_text=0x7f110162;
	public static final int unselectall=0x7f110163;
	public static final int update=0x7f110164;
	public static final int updated_content_status=0x7f110165;
	public static final int updating=0x7f110166;
	public static final int user_settings=0x7f110167;
	public static final int video_recording=0x7f110168;
	public static final int wait=0x7f110169;
	public static final int webview_update=0x7f11016a;
	/**
	 * Highest value in the table. The range 0x7f110000 to 0x7f11016b spans 0x16b + 1 = 364 values,
	 * and the class declares 351 names. The difference of 13 is the skipped values: one value in
	 * each of eight places, plus the five-value jump before hide_bottom_view_on_scroll_behavior.
	 */
	public static final int yes=0x7f11016b;
}
