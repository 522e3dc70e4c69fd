package ui.elevation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.Window;

import com.google.android.material.R;
import com.google.android.material.internal.d_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ElevationOverlayProviderTest {

    @Test
    public void darkThemeLightensElevatedSurfaces() {
        ElevationOverlayProvider provider = new ElevationOverlayProvider(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents));
        int surface = provider.overlayForElevation(0f);
        int raised = provider.overlayForElevation(8f);

        assertTrue(provider.isEnabled());
        // At elevation 8 the surface must come out lighter than at 0. The red channel is sampled
        // as one measure of that.
        assertTrue(Color.red(raised) > Color.red(surface));
        // The blended result must stay fully opaque.
        assertEquals(255, Color.alpha(raised));
        // a colour other than the surface is left as it is
        assertEquals(Color.RED, provider.overlayIfSurface(Color.RED, 8f));
    }

    @Test
    public void edgeToEdgeMakesTheBarsTransparent() {
        // setup() drives the activity through its lifecycle so it has a window to change.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Window window = activity.getWindow();
        // After this call with true and two nulls, both bar colours must be transparent.
        d_2.a(window, true, null, null);
        assertEquals(Color.TRANSPARENT, window.getStatusBarColor());
        assertEquals(Color.TRANSPARENT, window.getNavigationBarColor());
    }
}
