package it.daldelin.worker.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DotViewTest {
    @Test
    public void inflatesTheDotLayoutFromTheAppResources() {
        DotView dot = new DotView(RuntimeEnvironment.getApplication());
        assertEquals(1, dot.getChildCount());
        View inner = dot.getChildAt(0);
        assertNotNull(inner.getBackground());
    }
}
