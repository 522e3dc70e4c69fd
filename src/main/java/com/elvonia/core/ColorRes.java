package com.elvonia.core;

import com.elvonia.aakashpgplus.R;

/**
 * Color resource ids.
 */
public final class ColorRes {
    /**
     * Each field mirrors the generated R.color id of the same name. Ids can change between builds,
     * so they must not be stored.
     */
    public static final int black = R.color.black;
    public static final int loading_dialog_background = R.color.loading_dialog_background;
    public static final int white = R.color.white;
}
