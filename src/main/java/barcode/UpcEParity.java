package barcode;

/**
 * UPC-E parity of the six data digits, by number system and check digit. Bit 5 stands for the
 * first data digit and bit 0 for the sixth; a set bit means even parity.
 */
final class UpcEParity {

    /**
     * Indexed as [number system][check digit]. For example, 0x38 is binary 111000: the first three
     * data digits are even and the last three odd.
     */
    static final int[][] PARITY_PATTERNS = {
            // number system 0: EEEOOO, EEOEOO, EEOOEO, EEOOOE, EOEEOO, EOOEEO, EOOOEE, EOEOEO, EOEOOE, EOOEOE
            {0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25},
            // number system 1: the same with odd and even swapped
            {0x07, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A}
    };

    private UpcEParity() {
    }
}
