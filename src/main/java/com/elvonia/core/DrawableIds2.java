package com.elvonia.core;

/**
 * Fixed drawable resource id for the launcher icon.
 */
public final class DrawableIds2 {
    public static final int ic_launcher=2131623936;
}
