/*
 * Collects drawable resource ids as int constants in one class; all but the launcher icon take
 * their values from the generated R.drawable class, so they follow whatever ids the resource build
 * assigns.
 */
package com.elvonia.core;

import com.elvonia.aakashpgplus.R;

/**
 * Drawable resource ids; the launcher icon's value is fixed (pinned in res/values/public.xml).
 */
public final class DrawableIds2 {
    /**
     * Being a literal, this id matches the resource only while that pin holds; changing either
     * side alone breaks the lookup.
     */
    public static final int ic_launcher=2131623936;
    public static final int audio_recording_started = R.drawable.audio_recording_started;
    public static final int audio_recording_stopped = R.drawable.audio_recording_stopped;
    public static final int camera = R.drawable.camera;
    public static final int cancel_fill_default = R.drawable.cancel_fill_default;
    public static final int clear_cache_icon = R.drawable.clear_cache_icon;
    public static final int course_skeleton = R.drawable.course_skeleton;
    public static final int files = R.drawable.files;
    public static final int group_sync_progress = R.drawable.group_sync_progress;
    public static final int ic_stat_notification = R.drawable.ic_stat_notification;
    public static final int logs_icon = R.drawable.logs_icon;
    public static final int mail_db_icon = R.drawable.mail_db_icon;
    public static final int network_bootstrap_user = R.drawable.network_bootstrap_user;
    public static final int ok_fill_btn = R.drawable.ok_fill_btn;
    public static final int phone = R.drawable.phone;
    public static final int speaker = R.drawable.speaker;
    public static final int sync_icon = R.drawable.sync_icon;
    public static final int topic_skeleton = R.drawable.topic_skeleton;
}
