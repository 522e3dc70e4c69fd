package app.shape;

/**
 * How a corner is drawn; the base treatment keeps it square.
 */
public class CornerTreatment {
}
