package app.shape;

/**
 * A corner cut off by a straight line. size is -1 when the treatment carries no size of its own.
 */
public class CutCornerTreatment extends CornerTreatment {
    /**
     * Package-private, so only code in app.shape sets it.
     */
    float size = -1.0F;
}
