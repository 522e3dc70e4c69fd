package barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

/**

 * This object renders a UPC-E barcode as a bit matrix.

 */

public final class UpcEWriter extends EanFamilyWriter {

    @Override

    public BitMatrix encode(String contents,

                            BarcodeFormat format,

                            int width,

                            int height,

                            Map<EncodeHintType, ?> hints) {

        if (format != BarcodeFormat.UPC_E) {

            throw new IllegalArgumentException("Can only encode UPC_E, but got " + format);

        }

        return super.encode(contents, format, width, height, hints);

    }



    @Override

    public boolean[] encodeContents(String contents) {

        if (contents.length() != 8) {

            throw new IllegalArgumentException(

                    "Requested contents should be 8 digits long, but got " + contents.length());

        }

        // The check digit is the last character of contents

        int checkDigit = Integer.parseInt(contents.substring(7, 8));

        // The number system (first digit, 0 or 1) and the check digit select the parity pattern.
        // The first character is never encoded, since the loop starts at index 1.
        int numberSystem = Integer.parseInt(contents.substring(0, 1));
        int parities = UpcEParity.PARITY_PATTERNS[numberSystem][checkDigit];

        // Note code does not include check digit! But it should only include leading guard, all digits, and end guard

        boolean[] code = new boolean[51];  // start guard, 6 data digits and end guard

        int pos = 0;



        // Add start guard

        pos += appendPattern(code, pos, EanPatterns.GUARD, true);



        // Append 6 digits according to parity

        for (int i = 1; i <= 6; i++) {

            int digit = Integer.parseInt(contents.substring(i, i + 1));

            // Bit 5 of parities governs the first data digit and bit 0 the sixth. A set bit
            // selects entries 10 to 19 of UPCE_DIGITS.
            if ((parities >> (6 - i) & 1) == 1) {

                digit += 10;

            }

            // Every data digit starts with white, following the black start guard.
            pos += appendPattern(code, pos, EanPatterns.UPCE_DIGITS[digit], false);

        }



        // Add end guard

        appendPattern(code, pos, EanPatterns.UPCE_END, false);



        return code;

    }



}
