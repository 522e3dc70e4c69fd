/*
 * Holds int compile-time constants named after text appearance and widget styles, with no state or
 * behaviour.
 */
package app.res2;

/**
 * Entries are listed alphabetically, and their values increase in that order, with gaps.
 */
public final class StyleRes {
    public static final int TextAppearance_Compat_Notification = 0x7f1201dc;
    public static final int TextAppearance_Compat_Notification_Info = 0x7f1201dd;
    public static final int TextAppearance_Compat_Notification_Line2 = 0x7f1201df;
    public static final int TextAppearance_Compat_Notification_Time = 0x7f1201e2;
    public static final int TextAppearance_Compat_Notification_Title = 0x7f1201e4;
    public static final int Widget_Compat_NotificationActionContainer = 0x7f120350;
    public static final int Widget_Compat_NotificationActionText = 0x7f120351;
    public static final int Widget_Support_CoordinatorLayout = 0x7f120464;
}
