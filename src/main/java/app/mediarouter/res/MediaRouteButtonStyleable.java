/*
 * Pairs the MediaRouteButton attribute array with constants giving each attribute's position in
 * it.
 */
package app.mediarouter.res;

public final class MediaRouteButtonStyleable {
    public static final int MediaRouteButton_android_minHeight = 1;
    public static final int MediaRouteButton_android_minWidth = 0;
    public static final int MediaRouteButton_externalRouteEnabledDrawable = 2;
    public static final int MediaRouteButton_externalRouteEnabledDrawableStatic = 3;
    public static final int MediaRouteButton_mediaRouteButtonTint = 4;
    /**
     * The order must match the constants above: mediaRouteButtonTint is 4, selecting 0x7f04031a,
     * and minWidth is 0, selecting android.R.attr.minWidth.
     */
    public static final int[] MediaRouteButton = {android.R.attr.minWidth, android.R.attr.minHeight, 0x7f0401d9, 0x7f0401da, 0x7f04031a};
}
