/*
 * Encodes eight EAN-8 digits into a black/white module array for the shared one-dimensional
 * renderer, rejecting any other barcode format.
 */
package barcode;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

public final class Ean8Writer extends EanFamilyWriter {

	@Override
	public BitMatrix encode(String contents,
			BarcodeFormat format,
			int width, int height,
			Map<EncodeHintType,?> hints) {
		if (format != BarcodeFormat.EAN_8) {
			throw new IllegalArgumentException("Can only encode EAN_8, but got " + format);
		}

		return super.encode(contents, format, width, height, hints);
	}

	@Override
	public boolean[] encodeContents(String contents) {
		// No check digit is computed here; all eight digits, check digit included, must be
		// supplied, and a non-digit makes parseInt throw NumberFormatException.
		if (contents.length() != 8) {
			throw new IllegalArgumentException(
					"Requested contents should be 8 digits long, but got " + contents.length());
		}

		// Sized for start guard, four left digits, middle pattern, four right digits and end
		// guard, which together must fill it exactly.
		boolean[] code = new boolean[67];
		int pos = 0;

		pos += appendPattern(code, pos, EanPatterns.GUARD, true);

		for (int i = 0; i <= 3; i++) {
			int digit = Integer.parseInt(contents.substring(i, i + 1));
			pos += appendPattern(code, pos, EanPatterns.DIGITS[digit], false);
		}

		pos += appendPattern(code, pos, EanPatterns.MIDDLE, false);

		for (int i = 4; i <= 7; i++) {
			int digit = Integer.parseInt(contents.substring(i, i + 1));
			pos += appendPattern(code, pos, EanPatterns.DIGITS[digit], true);
		}

		appendPattern(code, pos, EanPatterns.GUARD, true);

		return code;
	}

}
