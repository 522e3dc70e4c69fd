package app.shape;

/**
 * How an edge is drawn; the base treatment keeps it straight.
 */
public class EdgeTreatment {
}
