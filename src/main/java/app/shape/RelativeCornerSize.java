package app.shape;

import android.graphics.RectF;

/**
 * A corner size as a fraction of the bounds' height, so 0.5 rounds the short ends fully.
 */
public final class RelativeCornerSize implements CornerSize {
    private final float percent;

    public RelativeCornerSize(float percent) {
        this.percent = percent;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        // Only the height counts. For bounds 200 wide and 40 high, 0.25 gives 10 px.
        return percent * bounds.height();
    }
}
