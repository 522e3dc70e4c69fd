package app.shape;

/**
 * Creates corner and edge treatments by corner family: 0 rounded, 1 cut.
 */
final class ShapeTreatments {
    static final int ROUNDED = 0;
    static final int CUT = 1;

    private ShapeTreatments() {
    }

    static CornerTreatment createCornerTreatment(int cornerFamily) {
        // Any family other than 1, unknown values included, falls back to rounded.
        return cornerFamily == CUT ? new CutCornerTreatment() : createDefaultCornerTreatment();
    }

    static CornerTreatment createDefaultCornerTreatment() {
        return new RoundedCornerTreatment();
    }

    static EdgeTreatment createDefaultEdgeTreatment() {
        return new EdgeTreatment();
    }
}
