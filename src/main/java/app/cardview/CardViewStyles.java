/*
 * Holds integer constants for a base card style and its dark and light variants.
 */
package app.cardview;

public final class CardViewStyles {
    public static final int Base_CardView = 0x7f120019;
    public static final int CardView = 0x7f12011b;

    public static final int CardView_Dark = 0x7f12011c;
    public static final int CardView_Light = 0x7f12011d;
}
