/*
 * Encodes text as a Data Matrix ECC 200 symbol using ZXing's encoder classes. encode validates the
 * request and reads the shape and size hints. It then turns the text into codewords, picks a
 * symbol size, appends error correction and places the bits in the data area. buildSymbolMatrix
 * wraps each data region in its finder and timing borders, and toBitMatrix converts the result.
 * The output has one module per pixel; width and height are only checked for being non-negative
 * and never scale it.
 */
package barcode.datamatrix;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Dimension;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.encoder.DefaultPlacement;
import com.google.zxing.datamatrix.encoder.ErrorCorrection;
import com.google.zxing.datamatrix.encoder.HighLevelEncoder;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.encoder.ByteMatrix;

public final class DataMatrixWriter implements Writer
{

    public DataMatrixWriter()
    {
    }

    /**
     * Only cells equal to 1 become set bits; a cell holding any other value stays clear.
     */
    private static BitMatrix toBitMatrix(ByteMatrix input)
    {
        int width = input.getWidth();
        int height = input.getHeight();
        BitMatrix output = new BitMatrix(width, height);
        output.clear();
        for(int x = 0; x < width; x++)
        {
            for(int y = 0; y < height; y++)
                if(input.get(x, y) == 1)
                    output.set(x, y);

        }

        return output;
    }

    /**
     * Walks the data area one row at a time and writes the full symbol row by row, so matrixY
     * advances faster than dataRegionRow. For a 10x10 symbol with one 8x8 region, an alternating
     * top row comes first. Each of the 8 data rows then gets a solid left module, 8 data bits and
     * an edge module. A solid bottom row closes the region, giving 10 rows of 10 modules.
     */
    private static BitMatrix buildSymbolMatrix(DefaultPlacement placement, SymbolInfo symbolInfo)
    {
        int dataRegionHeight = symbolInfo.getSymbolDataHeight();
        int dataRegionWidth = symbolInfo.getSymbolDataWidth();
        ByteMatrix matrix = new ByteMatrix(symbolInfo.getSymbolWidth(), symbolInfo.getSymbolHeight());
        int matrixY = 0;
        for(int dataRegionRow = 0; dataRegionRow < dataRegionHeight; dataRegionRow++)
        {
            // Top edge of each region: alternating modules
            if(dataRegionRow % symbolInfo.matrixHeight == 0)
            {
                int matrixX = 0;
                for(int i = 0; i < symbolInfo.getSymbolWidth(); i++)
                    matrix.set(matrixX++, matrixY, i % 2 == 0);

                matrixY++;
            }
            int matrixX = 0;
            for(int dataRegionColumn = 0; dataRegionColumn < dataRegionWidth; dataRegionColumn++)
            {
                // A solid module starts each region horizontally, before that region's first data
                // bit.
                if(dataRegionColumn % symbolInfo.matrixWidth == 0)
                    matrix.set(matrixX++, matrixY, true);
                // getBit takes the column first, then the row.
                matrix.set(matrixX++, matrixY, placement.getBit(dataRegionColumn, dataRegionRow));
                // After a region's last data column comes the alternating right edge, dark on even
                // data rows.
                if(dataRegionColumn % symbolInfo.matrixWidth == symbolInfo.matrixWidth - 1)
                    matrix.set(matrixX++, matrixY, dataRegionRow % 2 == 0);
            }

            matrixY++;
            // Bottom edge of each region: solid modules
            if(dataRegionRow % symbolInfo.matrixHeight == symbolInfo.matrixHeight - 1)
            {
                matrixX = 0;
                for(int i = 0; i < symbolInfo.getSymbolWidth(); i++)
                    matrix.set(matrixX++, matrixY, true);

                matrixY++;
            }
        }

        return toBitMatrix(matrix);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
    {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
    {
        // Empty text is rejected first; a null contents throws from isEmpty itself.
        if(contents.isEmpty())
            throw new IllegalArgumentException("Found empty contents");
        if(format != BarcodeFormat.DATA_MATRIX)
            throw new IllegalArgumentException((new StringBuilder()).append("Can only encode DATA_MATRIX, but got ").append(format).toString());
        if(width < 0 || height < 0)
            throw new IllegalArgumentException((new StringBuilder()).append("Requested dimensions are too small: ").append(width).append('x').append(height).toString());
        // FORCE_NONE with no minimum or maximum size lets the encoder choose either shape and any
        // size; the hints only narrow that choice.
        SymbolShapeHint shape = SymbolShapeHint.FORCE_NONE;
        Dimension minSize = null;
        Dimension maxSize = null;
        if(hints != null)
        {
            // Hint values are cast without a type check, so a value of the wrong type for its key
            // throws ClassCastException.
            SymbolShapeHint requestedShape = (SymbolShapeHint)hints.get(EncodeHintType.DATA_MATRIX_SHAPE);
            if(requestedShape != null)
                shape = requestedShape;
            Dimension requestedMinSize = (Dimension)hints.get(EncodeHintType.MIN_SIZE);
            if(requestedMinSize != null)
                minSize = requestedMinSize;
            Dimension requestedMaxSize = (Dimension)hints.get(EncodeHintType.MAX_SIZE);
            if(requestedMaxSize != null)
                maxSize = requestedMaxSize;
        }
        String codewords = HighLevelEncoder.encodeHighLevel(contents, shape, minSize, maxSize);
        // The final argument true makes lookup throw rather than return null when no symbol fits
        // the codeword count within the given shape and size limits.
        SymbolInfo symbolInfo = SymbolInfo.lookup(codewords.length(), shape, minSize, maxSize, true);
        // Returns the data codewords followed by the error correction codewords sized for the
        // chosen symbol.
        codewords = ErrorCorrection.encodeECC200(codewords, symbolInfo);
        // Placement covers only the data area, the symbol size minus the borders, which
        // buildSymbolMatrix then adds around each region.
        DefaultPlacement placement = new DefaultPlacement(codewords, symbolInfo.getSymbolDataWidth(), symbolInfo.getSymbolDataHeight());
        placement.place();
        return buildSymbolMatrix(placement, symbolInfo);
    }
}
