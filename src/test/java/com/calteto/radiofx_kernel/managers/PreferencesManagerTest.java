package com.calteto.radiofx_kernel.managers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesManagerTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        PreferencesManager.getSharedPreferences(context).edit().clear().commit();
    }

    @Test
    public void tutorialIsDoneOnceCompleted() {
        assertFalse(PreferencesManager.isTutorialCompleted(context));
        PreferencesManager.setCompletedTutorial(context);
        assertTrue(PreferencesManager.isTutorialCompleted(context));
    }

    @Test
    public void profanityFilterIsOnUntilTurnedOff() {
        assertTrue(PreferencesManager.isProfanityFilterSet(context));
        PreferencesManager.setProfanityFilter(false, context);
        assertFalse(PreferencesManager.isProfanityFilterSet(context));
        PreferencesManager.setProfanityFilter(true, context);
        assertTrue(PreferencesManager.isProfanityFilterSet(context));
    }
}
