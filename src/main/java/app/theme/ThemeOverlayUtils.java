/*
 * Wraps a view's context in the material theme overlay named by its attributes or default style.
 * wrapWithOverlay reads the overlay id first. When that id is non-zero and the context is not
 * already a wrapper with that exact theme, it builds a new ContextThemeWrapper. The view's own
 * theme attribute, read from the original context, is then applied over the wrapper. Otherwise the
 * context is returned unchanged.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayUtils {
    /**
     * Order matters: readThemeResourceId reads indexes 0 and 1 back by position.
     */
    private static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
    private static final int[] overlayAttrs = new int[]{R.attr.materialThemeOverlay};

    private static int readThemeResourceId(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, themeAttrs);
        int themeId = a.getResourceId(0, 0);
        int appThemeId = a.getResourceId(1, 0);
        a.recycle();
        // android:theme wins over the library theme attribute, and 0 means neither was set.
        return themeId != 0 ? themeId : appThemeId;
    }

    private static int readOverlayResourceId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        int overlayId = a.getResourceId(0, 0);
        a.recycle();
        return overlayId;
    }

    public static Context wrapWithOverlay(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int overlayThemeRes = readOverlayResourceId(context, attrs, defStyleAttr, defStyleRes);
        // Prevents stacking a second wrapper with the same overlay when this is called again on a
        // context that is already wrapped.
        boolean wrapped = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == overlayThemeRes;
        if (overlayThemeRes != 0 && !wrapped) {
            Context themedContext = new ContextThemeWrapper(context, overlayThemeRes);
            // The view's own theme attribute is read from the unwrapped context and applied on top
            int theme = readThemeResourceId(context, attrs);
            if (theme != 0) {
                // force=true lets the view's theme values replace those the overlay already set.
                themedContext.getTheme().applyStyle(theme, true);
            }
            return themedContext;
        }
        return context;
    }
}
