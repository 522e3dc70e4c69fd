package app.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.RectF;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShapeAppearanceModelTest {

    @Test
    public void buildsCornersFromAStyleAndFromTheBuilder() {
        Context context = RuntimeEnvironment.getApplication();
        // Style sizes are in dp, so the expected 4dp corner is 4 × density rounded to whole
        // pixels, e.g. 6 at density 1.5.
        float density = context.getResources().getDisplayMetrics().density;
        // With 100 × 40 bounds, a half-relative corner is half the shorter side: 40 / 2 = 20.
        RectF bounds = new RectF(0, 0, 100, 40);

        // Material's small-component shape: rounded corners of 4dp
        ShapeAppearanceModel fromStyle = ShapeAppearanceModel
                .builderFromStyle(context, R.style.ShapeAppearance_MaterialComponents_SmallComponent, 0).build();
        assertTrue(fromStyle.getBottomLeftCorner() instanceof RoundedCornerTreatment);
        assertEquals(Math.round(4 * density), fromStyle.getTopRightCornerSize().getCornerSize(bounds), 0f);
        assertTrue(fromStyle.isRoundRect(bounds));

        // Sizes given to the builder are in pixels and are not scaled by density.
        ShapeAppearanceModel cut = fromStyle.toBuilder().setAllCorners(ShapeTreatments.CUT, 8f).build();
        assertTrue(cut.getTopLeftCorner() instanceof CutCornerTreatment);
        assertEquals(8f, cut.getBottomRightCornerSize().getCornerSize(bounds), 0f);
        // With cut corners the shape no longer counts as a round rect.
        assertFalse(cut.isRoundRect(bounds));

        // withCornerSize returns a new model and leaves fromStyle as it was.
        ShapeAppearanceModel pill = fromStyle.withCornerSize(ShapeAppearanceModel.HALF_RELATIVE_CORNER_SIZE);
        assertEquals(20f, pill.getBottomLeftCornerSize().getCornerSize(bounds), 0f);
        // the model it came from is unchanged
        assertEquals(Math.round(4 * density), fromStyle.getBottomLeftCornerSize().getCornerSize(bounds), 0f);
    }
}
