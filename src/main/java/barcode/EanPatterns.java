package barcode;

/**
 * Module widths of the EAN/UPC symbol parts, alternating colours from the first entry.
 */
final class EanPatterns {

    /** Start and end guard: bar, space, bar. */
    static final int[] GUARD = {1, 1, 1};

    /** Centre guard of EAN-8 and EAN-13: space, bar, space, bar, space. */
    static final int[] MIDDLE = {1, 1, 1, 1, 1};

    /** UPC-E end guard: space, bar, space, bar, space, bar. */
    static final int[] UPCE_END = {1, 1, 1, 1, 1, 1};

    /** Odd-parity (L) digit patterns, 7 modules each. */
    static final int[][] DIGITS = {
            {3, 2, 1, 1}, // 0
            {2, 2, 2, 1}, // 1
            {2, 1, 2, 2}, // 2
            {1, 4, 1, 1}, // 3
            {1, 1, 3, 2}, // 4
            {1, 2, 3, 1}, // 5
            {1, 1, 1, 4}, // 6
            {1, 3, 1, 2}, // 7
            {1, 2, 1, 3}, // 8
            {3, 1, 1, 2}  // 9
    };

    /** UPC-E digits: 0-9 odd parity (L), 10-19 even parity (G, the L widths reversed). */
    static final int[][] UPCE_DIGITS = new int[20][];

    static {
        // Builds each even-parity (G) pattern by reversing the L widths. For example, digit 0, L
        // {3,2,1,1}, becomes G {1,1,2,3}.
        for (int i = 0; i < 10; i++) {
            // Shares the DIGITS row itself, so changing one table changes the other.
            UPCE_DIGITS[i] = DIGITS[i];
            int[] even = new int[4];
            for (int j = 0; j < 4; j++) {
                // Each row sums to 7 modules, and reversing keeps that sum.
                even[j] = DIGITS[i][3 - j];
            }
            UPCE_DIGITS[i + 10] = even;
        }
    }

    private EanPatterns() {
    }
}
