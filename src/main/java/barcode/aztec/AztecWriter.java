/*
 * Encodes text as an Aztec barcode and scales its module grid into a BitMatrix at least as large
 * as requested. The encode methods read optional hints for charset, error-correction percentage
 * and layer count, encodeBytes checks the format and passes the text's bytes to the zxing Encoder,
 * and renderCode enlarges every module by one whole-number factor and centres the symbol.
 */
package barcode.aztec;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

public final class AztecWriter implements Writer {

  /**
   * Used without a CHARACTER_SET hint; String.getBytes replaces characters this charset cannot
   * represent.
   */
  private static final Charset DEFAULT_CHARSET = Charset.forName("ISO-8859-1");

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
    // Null hints mean all the defaults below apply.
    return encode(contents, format, width, height, null);
  }

  @Override
  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height,
                          Map<EncodeHintType,?> hints) {
    Charset charset = DEFAULT_CHARSET;
    // Hint values are read through toString, so a String or an Integer both work; a non-numeric
    // value makes parseInt throw NumberFormatException.
    int eccPercent = 33;
    int layers = 0;
    if (hints != null) {
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
        layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
      }
    }
    return encodeBytes(contents, format, width, height, charset, eccPercent, layers);
  }

  private static BitMatrix encodeBytes(String contents,
                                       BarcodeFormat format,
                                       int width,
                                       int height,
                                       Charset charset,
                                       int eccPercent,
                                       int layers) {

    // Only AZTEC is accepted, even though the format is passed in.
    if (format != BarcodeFormat.AZTEC) {
      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
    }

    AztecCode aztec = Encoder.encode(
            contents.getBytes(charset), eccPercent, layers
    );
    return renderCode(aztec, width, height);
  }

  private static BitMatrix renderCode(AztecCode aztec, int width, int height) {
    BitMatrix input = aztec.getMatrix();
    if(null == input) throw new IllegalStateException();

    int inputWidth = input.getWidth();
    int inputHeight = input.getHeight();
    // The output never shrinks below the symbol, so a width or height of 0 yields the unscaled
    // symbol.
    int outputWidth = Math.max(width, inputWidth);
    int outputHeight = Math.max(height, inputHeight);

    // Integer division keeps square modules and leaves leftover space as padding split evenly on
    // both sides. Example: a 15x15 symbol into 100x60 gives multiple min(6, 4) = 4, left padding
    // (100 - 60) / 2 = 20, top padding 0.
    int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
    int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

    // Each set module becomes a multiple-by-multiple square; unset modules stay clear because a
    // new BitMatrix starts empty.
    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
      // Write the contents of this row of the barcode
      for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
        if (input.get(inputX, inputY)) {
          output.setRegion(outputX, outputY, multiple, multiple);
        }
      }
    }
    return output;
  }
}
