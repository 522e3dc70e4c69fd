package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayUtilsTest {

    @Test
    public void wrapsInTheStylesOverlayThemeOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // With null attributes and a 0 style attribute, the overlay comes only from the style
        // resource.
        Context wrapped = ThemeOverlayUtils.wrapWithOverlay(context, null, 0, R.style.Widget_Design_TextInputLayout);

        assertEquals(R.style.ThemeOverlay_Design_TextInputEditText, ((ContextThemeWrapper) wrapped).getThemeResId());
        // An already wrapped context comes back as it is, so overlays never stack.
        assertSame(wrapped, ThemeOverlayUtils.wrapWithOverlay(wrapped, null, 0, R.style.Widget_Design_TextInputLayout));
        // a style without an overlay leaves the context as it is
        assertSame(context, ThemeOverlayUtils.wrapWithOverlay(context, null, 0, R.style.Widget_Design_TabLayout));
    }
}
