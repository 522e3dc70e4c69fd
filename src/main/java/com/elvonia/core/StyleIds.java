package com.elvonia.core;

import com.elvonia.aakashpgplus.R;

/**
 * Style resource ids used for themed dialogs and screens.
 */
public final class StyleIds {
    public static final int AppTheme = R.style.AppTheme;
    public static final int MyAlertDialogStyle2 = R.style.MyAlertDialogStyle2;
    public static final int MyTheme = R.style.MyTheme;
    /**
     * These mirror the AppCompat themes through the app's R class, so the AppCompat dependency
     * must stay.
     */
    public static final int Theme_AppCompat_Light_Dialog_Alert = R.style.Theme_AppCompat_Light_Dialog_Alert;
    public static final int Theme_AppCompat_Light_NoActionBar = R.style.Theme_AppCompat_Light_NoActionBar;
    public static final int Theme_Dialog = R.style.Theme_Dialog;
}
