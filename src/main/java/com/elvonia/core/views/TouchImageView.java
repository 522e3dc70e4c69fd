package com.elvonia.core.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch, around the pinch point, between 1 (the whole image) and 5.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 5f;
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Putting the pivot at the pinch focus keeps the zoom centred under the fingers.
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                // The scale factor is relative to the previous event, so it multiplies the current
                // scale: 2 × 1.1 gives 2.2.
                setImageScale(getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setImageScale(float scale) {
        // The scale is kept within 1 to 5, so 6 becomes 5 and 0.5 becomes 1.
        scale = Math.max(1f, Math.min(scale, MAX_SCALE));
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true keeps the moves of the gesture coming to this view.
        return true;
    }
}
