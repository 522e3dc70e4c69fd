/*
 * Gives EAN-style writers a default quiet margin equal to the guard pattern's length.
 */
package barcode;

public abstract class EanFamilyWriter extends OneDimensionalWriter {
	@Override
	public int getDefaultMargin() {
		return EanPatterns.GUARD.length;
	}
}
