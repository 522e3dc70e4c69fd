/*
 * Holds a TextPaint styled by a TextAppearance and caches the width of measured text, remeasuring
 * only when marked dirty. A weakly held delegate supplies drawable state and is told through a()
 * when the appearance or font changes, so it can redraw. Because the reference is weak, this
 * helper does not keep the delegate alive. h starts an async font load, copies the delegate's
 * state into the paint and applies the appearance. A late font arrival or a failed load marks the
 * width dirty and notifies the delegate again.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearance;
import com.google.android.material.resources.TextAppearanceFontCallback;

import java.lang.ref.WeakReference;

/**
 * A helper for drawables that draw text with a text appearance and need the measured text width.
 */
public class i_2 {

    /**
     * getState feeds the paint's drawableState, and a() is called whenever the appearance or font
     * changes.
     */
    public interface b_2 {

        int[] getState();

        boolean onStateChange(int[] state);

        void a();
    }

    private final TextPaint a = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private TextAppearance f;

    /**
     * c is the cached width; d is the dirty flag and starts true, so the first f call measures.
     */
    private float c;
    private boolean d = true;

    private final TextAppearanceFontCallback b = new TextAppearanceFontCallback() {
        @Override
        public void onFontRetrieved(Typeface typeface, boolean fontResolvedSynchronously) {
            // A font resolved synchronously arrives during the call that requested it. Only late
            // arrivals need to mark the width dirty and wake the delegate here.
            if (fontResolvedSynchronously) {
                return;
            }
            i_2.this.d = true;
            b_2 callback = i_2.this.e.get();
            if (callback != null) {
                callback.a();
            }
        }

        @Override
        public void onFontRetrievalFailed(int reason) {
            // A failed load is handled like a late arrival: the width is marked dirty and the
            // delegate is notified.
            i_2.this.d = true;
            b_2 callback = i_2.this.e.get();
            if (callback != null) {
                callback.a();
            }
        }
    };

    private WeakReference<b_2> e;

    public i_2(b_2 delegate) {
        // e starts as an empty reference, so callbacks always find a non-null WeakReference.
        e = new WeakReference<>(null);

        g(delegate);
    }

    public TextPaint e() {
        return a;
    }

    /**
     * Callers set this to true when the text changes, because f does not compare its text with the
     * last text it measured.
     */
    public void i(boolean textWidthDirty) {
        this.d = textWidthDirty;
    }

    /**
     * For example, f("ab") measures and caches the width. A later f("abcd") still returns the
     * width of "ab" until i(true) or a font change sets d. Null text measures as 0.
     */
    public float f(String text) {
        if (!d) {
            return c;
        }
        c = c(text);
        d = false;
        return c;

    }

    public void g(b_2 delegate) {
        e = new WeakReference<>(delegate);
    }

    public void h(TextAppearance other, Context context) {
        // The same instance, including null twice in a row, returns early and does not notify the
        // delegate.
        if (f == other) {
            return;
        }
        f = other;
        // A null appearance is stored without font loading or styling, but the delegate is still
        // notified below.
        if (other != null) {
            other.getFontAsync(context, a, b);
            final b_2 delegate = e.get();
            if (delegate != null) {
                // drawableState is set before updateDrawState so that state-dependent text colors
                // resolve against the delegate's current state.
                a.drawableState = delegate.getState();
            }
            other.updateDrawState(context, a, b);
            d = true;
        }
        final b_2 delegate = e.get();
        if (delegate != null) {
            delegate.a();
            delegate.onStateChange(delegate.getState());
        }

    }

    public TextAppearance d() {
        return f;
    }

    private float c(CharSequence text) {
        if (text == null) {
            return 0;
        }
        return a.measureText(text, 0, text.length());
    }

    public void j(Context context) {
        // Reapplies the stored appearance and needs h to have set a non-null one. Unlike h, it
        // does not mark the width dirty.
        f.updateDrawState(context, a, b);
    }
}
