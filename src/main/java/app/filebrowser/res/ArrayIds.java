/*
 * Holds integer ids naming the filter and sort option arrays.
 */
package app.filebrowser.res;

public final class ArrayIds {
    public static final int filter_options = 0x7f030000;
    public static final int sort_options = 0x7f030001;
}
