/*
 * Holds the two consecutive interpolator ids, 0x7f0b0007 and 0x7f0b0008.
 */
package app.mediarouter.res;

public final class InterpolatorIds {
    public static final int mr_fast_out_slow_in = 0x7f0b0007;
    public static final int mr_linear_out_slow_in = 0x7f0b0008;
}
