package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.TypedValue;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextWidthHelperTest {

    @Test
    public void appliesTheTextAppearanceAndCachesTheWidthUntilMarkedDirty() {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous delegate count calls, since a captured local must
        // be effectively final.
        int[] redraws = {0};
        // The helper holds its delegate weakly: keep it reachable for the whole test.
        i_2.b_2 delegate = new i_2.b_2() {
            @Override public int[] getState() { return new int[0]; }
            @Override public boolean onStateChange(int[] state) { return false; }
            @Override public void a() { redraws[0]++; }
        };
        i_2 helper = new i_2(delegate);

        helper.h(new TextAppearance(context, R.style.TextAppearance_MaterialComponents_Headline6), context);
        // The test expects Headline6 at 20sp. applyDimension converts that with the test display's
        // density, so at density 1.0 this is 20 px.
        float expectedSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());
        assertEquals(expectedSize, helper.e().getTextSize(), 0.01f);
        assertTrue(redraws[0] > 0);

        float width = helper.f("Title");
        // The longer string must still report the width measured for "Title" until i(true) is
        // called.
        assertEquals(width, helper.f("A much longer title"), 0f);
        helper.i(true);
        assertNotEquals(width, helper.f("A much longer title"), 0f);
        // Without this fence the delegate could be collected any time after its last use in the
        // constructor.
        java.lang.ref.Reference.reachabilityFence(delegate);
    }
}
