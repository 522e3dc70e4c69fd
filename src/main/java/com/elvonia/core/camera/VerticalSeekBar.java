/*
 * A SeekBar shown vertically: width and height are swapped when measured and sized, and the canvas
 * is rotated before the normal horizontal drawing. Touches set progress so that the top end is the
 * maximum, and each touch also writes the system screen brightness derived from that progress.
 */
package com.elvonia.core.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    protected VerticalSeekBar() {
        super(null);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 and then shifting by -height keeps the horizontal drawing inside the
        // view's bounds.
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        // The specs are passed swapped so the superclass measures a horizontal bar; the result is
        // swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!isEnabled()) { return false; }
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Y is inverted so the top gives max: with max 10, height 200 and y 50, 10 -
                // (int)2.5 = 8.
                int i =getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(i);
                // Progress 8 gives floor(204.0) = 204.
                Settings.System.putInt(getContext().getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,(int)Math.floor(i*25.5));
                // Re-applies the swapped size to the superclass after the progress change.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        // All events are consumed while enabled, even actions not handled above.
        return true;
    }
}
