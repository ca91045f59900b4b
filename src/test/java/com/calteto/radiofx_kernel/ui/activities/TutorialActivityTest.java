/*
 * Tests walk the four-page tutorial and its sign-in link. Each click on the next button moves the
 * pager one page and recolours the button from PAGE_COLORS. Only the click on the last page marks
 * the tutorial completed in preferences, opens AuthActivity with GET_STARTED and finishes the
 * screen. The sign-in link opens AuthActivity with LOG_IN and leaves the tutorial marked
 * incomplete. Preferences are cleared before each test so completion never carries over.
 */
package com.calteto.radiofx_kernel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The first-run tutorial job. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    /**
     * Listed in page order: entry i is the button colour expected while the pager shows item i.
     */
    private static final int[] PAGE_COLORS = {
            R.color.tutorial_page_1, R.color.tutorial_page_2, R.color.tutorial_page_3, R.color.tutorial_page_4};

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void clearPreferences() {
        // PreferencesManager keeps the first SharedPreferences it was given, across tests.
        PreferencesManager.getSharedPreferences(mApp).edit().clear().commit();
    }

    private TutorialActivity open() {
        return Robolectric.buildActivity(TutorialActivity.class, new Intent(mApp, TutorialActivity.class)).setup().get();
    }

    private void click(TutorialActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idle so work the click posts, such as page changes and starting activities, runs before
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int buttonColor(TutorialActivity activity) {
        // The next button's background is expected to be a plain ColorDrawable.
        return ((ColorDrawable) activity.findViewById(R.id.next_button).getBackground()).getColor();
    }

    @Test
    public void nextThroughPages_lastPageCompletesTutorialAndOpensGetStarted() {
        TutorialActivity activity = open();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals("Already a member of RadioFX?",
                ((TextView) activity.findViewById(R.id.already_a_member)).getText().toString());
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(ContextCompat.getColor(mApp, PAGE_COLORS[0]), buttonColor(activity));

        // Pages 1 to 3: after the k-th click the pager is on item k with colour k. Nothing is
        // completed or started yet, and peek checks this without consuming an intent.
        for (int page = 1; page < 4; page++) {
            click(activity, R.id.next_button);
            assertEquals(page, pager.getCurrentItem());
            assertEquals(ContextCompat.getColor(mApp, PAGE_COLORS[page]), buttonColor(activity));
            assertFalse(PreferencesManager.isTutorialCompleted(mApp));
            assertNull(shadowOf(mApp).peekNextStartedActivity());
        }

        // The fourth click, made on the last page (item 3), completes the tutorial.
        click(activity, R.id.next_button);

        assertTrue(PreferencesManager.isTutorialCompleted(mApp));
        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("GET_STARTED"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signInLink_opensSignIn() {
        TutorialActivity activity = open();

        click(activity, R.id.sign_in);

        Intent next = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("LOG_IN"));
        // Following the sign-in link does not count as finishing the tutorial.
        assertFalse(PreferencesManager.isTutorialCompleted(mApp));
    }
}
