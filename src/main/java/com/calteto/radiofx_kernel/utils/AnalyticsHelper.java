/*
 * Turns analytics calls into single info lines in the Android log. Every public method hands an
 * event name, fixed or given by the caller, plus its values to record, which writes them out
 * joined by " | ". Nothing is sent elsewhere or kept between calls.
 */
package com.calteto.radiofx_kernel.utils;

import android.util.Log;

/**
 * Records the analytics events it is given in the app's log (tag "Analytics").
 */
public class AnalyticsHelper {

    /**
     * Tag under which every line is logged, so the lines can be filtered together.
     */
    private static final String TAG = "Analytics";

    /**
     * Builds the line by appending " | " and each value's string form, so a null value prints as
     * "null" and a call with no values logs just the event name. Example: record("Wheel Chat",
     * "42") logs "Wheel Chat | 42".
     */
    private static void record(String event, Object... values) {
        StringBuilder line = new StringBuilder(event);
        for (Object value : values) {
            line.append(" | ").append(value);
        }
        Log.i(TAG, line.toString());
    }

    /**
     * Fixed-name user events with no values.
     */
    public static void trackUserActivate() { record("User Activate"); }
    public static void trackUserLogOut() { record("User Log Out"); }
    public static void trackUserLogIn() { record("User Log In"); }
    public static void trackUserFacebookSignUp() { record("User Facebook Sign Up"); }

    /**
     * The form* methods take the event name from the caller and add zero to two values. Example:
     * formEventEngUserSubEvent("Engage", "tap", "poll") logs "Engage | tap | poll".
     */
    public static void formEvent(String event) { record(event); }
    public static void formEventWithId(String event, String stationId) { record(event, stationId); }
    public static void formEventWithAge(String event, Integer age) { record(event, age); }
    public static void formEventEngUser(String event, String action) { record(event, action); }
    public static void formEventEngUserSubEvent(String event, String action, String subject) { record(event, action, subject); }
    public static void formEventTotalActvity(String event, String action) { record(event, action); }

    /**
     * Values appear in argument order: station id, gender, then birth date.
     */
    public static void trackMainOpenStation(String stationId, String gender, String dob) {
        record("Main Open Station", stationId, gender, dob);
    }

    /**
     * Each wheel and station method logs its fixed name followed by the station id.
     */
    public static void trackWheelPhone(String stationId) { record("Wheel Phone", stationId); }
    public static void trackWheelInfo(String stationId) { record("Wheel Info", stationId); }
    public static void trackWheelFacebook(String stationId) { record("Wheel Facebook", stationId); }
    public static void trackWheelTwitter(String stationId) { record("Wheel Twitter", stationId); }
    public static void trackWheelInstagram(String stationId) { record("Wheel Instagram", stationId); }
    public static void trackWheelChat(String stationId) { record("Wheel Chat", stationId); }
    public static void trackWheelSchedule(String stationId) { record("Wheel Schedule", stationId); }
    public static void trackWheelPodcast(String stationId) { record("Wheel Podcast", stationId); }
    public static void trackWheelWeather(String stationId) { record("Wheel Weather", stationId); }
    public static void trackWheelRadioChart(String stationId) { record("Wheel Radio Chart", stationId); }

    /**
     * A null station id is logged as "null" rather than being skipped.
     */
    public static void trackStationHideWheel(String stationId) { record("Station Hide Wheel", stationId); }
    public static void trackStationShowWheel(String stationId) { record("Station Show Wheel", stationId); }
    public static void trackStationShowShare(String stationId) { record("Station Show Share", stationId); }
    public static void trackStationAddToFavorites(String stationId) { record("Station Add To Favorites", stationId); }
    public static void trackStationRemoveFromFavorites(String stationId) { record("Station Remove From Favorites", stationId); }
}
