/*
 * Holds menu resource ids as fixed integer literals, so each one must stay equal to the id the
 * resource build gives that menu.
 */
package com.elvonia.core;

public final class MenuIds {
   public static final int crop_image_menu=2131558400;
   public static final int log_menu=2131558401;
   public static final int main=2131558402;
   public static final int toolbar_default_menu=2131558403;
   public static final int toolbar_default_menu_filechooser=2131558404;
   public static final int toolbar_multiselect_menu=2131558405;
   public static final int toolbar_multiselect_menu_filechooser=2131558406;
}
