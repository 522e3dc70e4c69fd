package barcode;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEWriter;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;

/** Each writer draws the same symbol as zxing's own writer for that format. */
public class BarcodeWritersTest {

    /**
     * Both writers get the same 4-module margin, so their quiet zones match.
     */
    private static final Map<EncodeHintType, ?> MARGIN = Collections.singletonMap(EncodeHintType.MARGIN, 4);

    private static void assertSameSymbol(Writer ours, Writer reference, String contents, BarcodeFormat format,
                                         int width, Map<EncodeHintType, ?> hints) throws Exception {
        // The height is fixed at 20 and the BitMatrix text is compared, so every module must
        // match.
        assertEquals(format + " " + contents,
                reference.encode(contents, format, width, 20, hints).toString(),
                ours.encode(contents, format, width, 20, hints).toString());
    }

    @Test
    public void oneDimensionalWritersDrawTheStandardSymbols() throws Exception {
        assertSameSymbol(new Ean8Writer(), new EAN8Writer(), "96385074", BarcodeFormat.EAN_8, 150, MARGIN);
        assertSameSymbol(new UpcAWriter(), new UPCAWriter(), "036000291452", BarcodeFormat.UPC_A, 200, MARGIN);
        // UPC-A check digit computed when only 11 digits are given
        assertEquals(new UPCAWriter().encode("036000291452", BarcodeFormat.UPC_A, 0, 1, MARGIN).toString(),
                new UpcAWriter().encode("03600029145", BarcodeFormat.UPC_A, 0, 1, MARGIN).toString());
        // parity comes from both the number system and the check digit
        assertSameSymbol(new UpcEWriter(), new UPCEWriter(), "01234565", BarcodeFormat.UPC_E, 120, MARGIN);
        // Number system 1 flips the parity pattern used for number system 0 above.
        assertSameSymbol(new UpcEWriter(), new UPCEWriter(), "11234562", BarcodeFormat.UPC_E, 120, MARGIN);
    }

    @Test
    public void twoDimensionalWritersDrawTheStandardSymbols() throws Exception {
        // Null hints: Aztec uses its own defaults on both sides.
        assertSameSymbol(new barcode.aztec.AztecWriter(), new AztecWriter(), "Hello, Aztec", BarcodeFormat.AZTEC, 60, null);
        // one module per cell: the symbol at its own size
        assertEquals(new DataMatrixWriter().encode("Hello 123", BarcodeFormat.DATA_MATRIX, 0, 0).toString(),
                new barcode.datamatrix.DataMatrixWriter().encode("Hello 123", BarcodeFormat.DATA_MATRIX, 100, 100).toString());
    }
}
