package app.shape;

import android.graphics.RectF;

/**
 * Size of one corner of a shape, resolved against the shape's bounds.
 */
public interface CornerSize {
    /**
     * Implementations may ignore the bounds, as AbsoluteCornerSize does.
     */
    float getCornerSize(RectF bounds);
}
