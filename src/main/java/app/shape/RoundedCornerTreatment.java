package app.shape;

/**
 * A corner drawn as a quarter circle. size is -1 when the treatment carries no size of its own.
 */
public class RoundedCornerTreatment extends CornerTreatment {
    /**
     * Package-private, so only code in app.shape sets it.
     */
    float size = -1.0F;
}
