package com.calteto.radiofx_kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resource step works: the app's own layout and strings load through its R under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void appResourcesLoadThroughR() {
        LibCore app = (LibCore) RuntimeEnvironment.getApplication();
        assertEquals("com.calteto.radiofx_kernel", app.getAppId());
        View view = LayoutInflater.from(app).inflate(R.layout.loading_indicator_view, null);
        assertTrue(((ViewGroup) view).getChildAt(0) instanceof ProgressBar);
    }
}
