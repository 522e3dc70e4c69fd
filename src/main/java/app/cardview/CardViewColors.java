/*
 * Holds four integer color constants for card backgrounds and shadow ends; it has no state and no
 * logic.
 */
package app.cardview;

public final class CardViewColors {
    public static final int cardview_dark_background = 0x7f06004c;
    public static final int cardview_light_background = 0x7f06004d;
    public static final int cardview_shadow_end_color = 0x7f06004e;
    public static final int cardview_shadow_start_color = 0x7f06004f;
}
