/*
 * Groups integer constants named after card attributes and the four content padding sides; the
 * class has no behavior, so callers only read these values.
 */
package app.cardview;

public final class CardViewDimens {
    public static final int cardBackgroundColor = 0x7f04009c;
    public static final int cardCornerRadius = 0x7f04009d;
    public static final int cardElevation = 0x7f04009e;
    public static final int cardMaxElevation = 0x7f0400a0;
    public static final int cardPreventCornerOverlap = 0x7f0400a1;
    public static final int cardUseCompatPadding = 0x7f0400a2;
    public static final int cardViewStyle = 0x7f0400a3;

    /**
     * The values are not contiguous, so code must never derive one constant from another by adding
     * an offset.
     */
    public static final int contentPadding = 0x7f040139;
    public static final int contentPaddingBottom = 0x7f04013a;
    public static final int contentPaddingLeft = 0x7f04013c;
    public static final int contentPaddingRight = 0x7f04013d;
    public static final int contentPaddingTop = 0x7f04013f;
}
