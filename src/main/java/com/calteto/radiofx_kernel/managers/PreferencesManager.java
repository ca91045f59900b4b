/*
 * Stores app flags in one private SharedPreferences file named by TAG. The file is cached in a
 * static field on first access, so later calls reuse it whatever context they pass. Tutorial
 * completion defaults to false and can only be set to true; the profanity filter defaults to true
 * and can be set either way.
 */
package com.calteto.radiofx_kernel.managers;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager{

    /**
     * Filled lazily by getSharedPreferences and shared by every helper here.
     */
    private static SharedPreferences sharedPreferences;
    public static final String TAG = "com.radiofx.radiofx";
    public static final String AUTO_PLAY = "auto_play";
    /**
     * These keys are prefixed with TAG and a slash, unlike AUTO_PLAY, which is a bare key.
     */
    private static final String PROFANITY_FILTER = TAG + "/" + "PROFANITY_FILTER";
    private static final String TUTORIAL_COMPLETED = TAG + "/" + "TUTORIAL_COMPLETED";

    public static boolean isTutorialCompleted(Context c) {
        return getPreference(TUTORIAL_COMPLETED, c);
    }

    public static void setCompletedTutorial(Context c) {
        setSharedPreference(TUTORIAL_COMPLETED, c);
    }

    public static SharedPreferences getSharedPreferences(Context c){
        if(sharedPreferences == null){
            sharedPreferences = c.getSharedPreferences(TAG,Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private static boolean getPreference(String tag, Context c){
        return getSharedPreferences(c).getBoolean(tag, false);
    }

    private static void setSharedPreference(String tag,Context c){
        SharedPreferences.Editor editor = getSharedPreferences(c).edit();
        editor.putBoolean(tag,true);
        // apply updates the in-memory values at once and writes to disk in the background, so an
        // immediate read sees true.
        editor.apply();
    }

    public static boolean isProfanityFilterSet(Context c){
        return getSharedPreferences(c).getBoolean(PROFANITY_FILTER,true);
    }

    public static void setProfanityFilter(boolean enabled,Context c){
        SharedPreferences.Editor editor = getSharedPreferences(c).edit();
        editor.putBoolean(PROFANITY_FILTER,enabled);
        editor.apply();
    }
}
