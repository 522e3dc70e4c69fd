package app.shape;

import android.graphics.RectF;

/**
 * A corner size in pixels, the same for any bounds.
 */
public final class AbsoluteCornerSize implements CornerSize {
    private final float size;

    public AbsoluteCornerSize(float size) {
        this.size = size;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        // Bounds are ignored: a 12 px corner stays 12 px at every size.
        return size;
    }
}
