package barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

public abstract class OneDimensionalWriter implements Writer {

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix encode(String contents,
			BarcodeFormat format,
			int width, int height,
			Map<EncodeHintType,?> hints) {

		// A null contents throws NullPointerException here. Empty contents is rejected before any
		// encoding.
		if (contents.isEmpty()) {
			throw new IllegalArgumentException("Found empty contents");
		}

		// Zero is allowed for either size. renderResult then uses the encoded width and a height
		// of 1.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Negative size is not allowed. Input: "
					+ width + 'x' + height);
		}

		int sidesMargin = getDefaultMargin();
		// The margin hint can be any object, but its toString must parse as an int, or
		// NumberFormatException is thrown.
		if (hints != null && hints.containsKey(EncodeHintType.MARGIN)) {
			sidesMargin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());

		}

		boolean[] code = encodeContents(contents);
		return renderResult(code, width, height, sidesMargin);
	}

	/**@return the black/white pattern for the contents, true for black*/
	public abstract boolean[] encodeContents(String contents);

	public int getDefaultMargin() {
		return 10;
	}

	/**
	 * Appends the given pattern to the target array starting at pos.
	 *
	 * @param target encoded black/white pattern to append to
	 * @param pos index to start writing at
	 * @param pattern black/white pattern to append
	 * @param startColor starting color - false for white, true for black
	 * @return the number of elements added to target.
	 */
	protected static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor) {
		boolean color = startColor;
		int numAdded = 0;
		// target must have room for the sum of all pattern entries, or
		// ArrayIndexOutOfBoundsException is thrown.
		for (int len : pattern) {
			for (int j = 0; j < len; j++) {
				target[pos++] = color;
			}
			numAdded += len;
			color = !color; // flip color after each segment
		}
		return numAdded;
	}

	private static BitMatrix renderResult(boolean[] code, int width, int height, int sidesMargin) {
		int inputWidth = code.length;
		// Add quiet zone on both sides.
		int fullWidth = inputWidth + sidesMargin;
		int outputWidth = Math.max(width, fullWidth);
		int outputHeight = Math.max(1, height);

		// Example: 67 modules plus margin 3 gives fullWidth 70. At width 200, multiple is 2 and
		// leftPadding is (200 - 134) / 2 = 33.
		int multiple = outputWidth / fullWidth;
		int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;

		BitMatrix output = new BitMatrix(outputWidth, outputHeight);
		for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
			if (code[inputX]) {
				// mark the bar's columns over the full height
				output.setRegion(outputX, 0, multiple, outputHeight);
			}
		}
		return output;
	}

}
