package com.elvonia.core;

import com.elvonia.aakashpgplus.R;

/**
 * Layout resource ids of the shell's screens and dialogs.
 */
public final class LayoutRes {
    /**
     * Each field mirrors the R.layout id of the same name; renaming a layout file needs the
     * matching field renamed.
     */
    public static final int action_bar_layout = R.layout.action_bar_layout;
    public static final int activity_browser_shell = R.layout.activity_browser_shell;
    public static final int audiorecoder = R.layout.audiorecoder;
    public static final int camera_activity = R.layout.camera_activity;
    public static final int croping_selector = R.layout.croping_selector;
    /**
     * CustomAlertDialog inflates this layout. It must contain alert_title, alert_message,
     * btn_positive and btn_negative.
     */
    public static final int curve_layout = R.layout.curve_layout;
    public static final int device_alert_dialog_view = R.layout.device_alert_dialog_view;
    /**
     * Ids are resolved through the app module's R class, so a layout removed there breaks
     * compilation here.
     */
    public static final int dialog_text_view = R.layout.dialog_text_view;
    public static final int fileexplorerdialog = R.layout.fileexplorerdialog;
    public static final int fragment_settings = R.layout.fragment_settings;
    public static final int group_sync_progress_layout = R.layout.group_sync_progress_layout;
    public static final int image_dialog_view = R.layout.image_dialog_view;
    public static final int notify_dialog_layout = R.layout.notify_dialog_layout;
    public static final int permission_request_dialog = R.layout.permission_request_dialog;
    public static final int preference_setting = R.layout.preference_setting;
    public static final int progress_dialog_layout = R.layout.progress_dialog_layout;
    public static final int setting_item_view = R.layout.setting_item_view;
    public static final int settings = R.layout.settings;
    public static final int skeleton_gif_layout = R.layout.skeleton_gif_layout;
    public static final int sync_dialog_view = R.layout.sync_dialog_view;
    public static final int sync_item_view = R.layout.sync_item_view;
    public static final int webviewactivity = R.layout.webviewactivity;
}
