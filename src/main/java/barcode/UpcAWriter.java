/*
 * Encodes UPC-A by turning 11 or 12 digits into EAN-13 contents with a leading 0 and passing them,
 * with the same size and hints, to the library EAN-13 writer.
 */
package barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

/**

 * This object encodes UPC-A barcodes. UPC-A is simply EAN-13 with a 0 country code ("0" prefixed).

 */

public final class UpcAWriter implements Writer {

    private final EAN13Writer ean13Writer;



    public UpcAWriter() {

        ean13Writer = new EAN13Writer();

    }



    /**
     * Eleven digits get a computed check digit appended; twelve pass through as they are; any
     * other length throws.
     */
    private static String toEan13Contents(String contents) {

        int length = contents.length();

        switch (length) {

            case 11:

                // No check digit present, calculate it and add it

                int sum = 0;

                for (int i = 0; i < 11; i++) {

                    int digit = contents.charAt(i) - '0';

                    // Even positions weigh 3 and odd ones 1. For 03600029145 the sum is 42 + 16 =
                    // 58, and (1000 - 58) % 10 gives check digit 2, so the result is
                    // 0036000291452.
                    sum += (i % 2 == 0 ? 3 : 1) * digit;

                }

                // For digits 0 to 9 the sum is at most 207, so 1000 - sum stays positive and % 10
                // yields a single digit.
                contents += (1000 - sum) % 10;

                break;

            case 12:

                break;

            default:

                throw new IllegalArgumentException(

                        "Requested contents should be 11 or 12 digits long, but got " + contents.length());

        }

        // Pad as EAN-13, so simply prefix with "0"

        return '0' + contents;

    }



    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width,
                            int height,
                            Map<EncodeHintType,?> hints) {

        // Only UPC_A is accepted, although the delegate is always called with EAN_13.
        if (format != BarcodeFormat.UPC_A) {

            throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);

        }

        return ean13Writer.encode(toEan13Contents(contents), BarcodeFormat.EAN_13, width, height, hints);

    }

}
