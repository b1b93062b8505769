/*
 * Wraps one private SharedPreferences file with a getter for each stored key. saveAppContent
 * writes all seven home-screen lists in one edit, saveQuotes and savePrayerRequests replace single
 * lists, and the user methods store the id and name. Every write goes through apply, which updates
 * the in-memory values at once and saves to disk in the background, so a getter called right after
 * a save sees the new value.
 */
package com.zallatia.thelight.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored state: the content downloaded on the home screen (each list kept as the JSON
 * array text the server sent, "[]" until the first download) and the signed-in user's details.
 */
public class AppPreferences {

    private static final String PREFS_NAME = "the_light_prefs";
    /**
     * Default for the list keys, so a list read before any download parses as an empty JSON array.
     */
    private static final String EMPTY_LIST = "[]";

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveAppContent(String christVideos, String gospelVideos, String gospelAudio, String liveStream,
                               String bibleQuotes, String prayerRequests, String motivation) {
        // One editor applies all seven keys together, so a reader never sees some lists from one
        // download and the rest from another.
        preferences.edit()
                .putString("christ_videos", christVideos)
                .putString("gospel_videos", gospelVideos)
                .putString("gospel_audio", gospelAudio)
                .putString("live_stream", liveStream)
                .putString("bible_quotes", bibleQuotes)
                .putString("prayer_requests", prayerRequests)
                .putString("motivation", motivation)
                .apply();
    }

    public String getChristVideos() {
        return preferences.getString("christ_videos", EMPTY_LIST);
    }

    public String getGospelVideos() {
        return preferences.getString("gospel_videos", EMPTY_LIST);
    }

    public String getGospelAudio() {
        return preferences.getString("gospel_audio", EMPTY_LIST);
    }

    public String getLiveStream() {
        return preferences.getString("live_stream", "");
    }

    public String getBibleQuotes() {
        return preferences.getString("bible_quotes", EMPTY_LIST);
    }

    public void saveQuotes(String bibleQuotes) {
        preferences.edit().putString("bible_quotes", bibleQuotes).apply();
    }

    public String getPrayerRequests() {
        return preferences.getString("prayer_requests", EMPTY_LIST);
    }

    public void savePrayerRequests(String prayerRequests) {
        preferences.edit().putString("prayer_requests", prayerRequests).apply();
    }

    /**
     * Returns null when no id was saved, unlike the name and token getters, which fall back to an
     * empty string.
     */
    public String getUserId() {
        return preferences.getString("user_id", null);
    }

    public void saveUserId(String userId) {
        preferences.edit().putString("user_id", userId).apply();
    }

    public String getUserName() {
        return preferences.getString("user_name", "");
    }

    public void saveUserName(String userName) {
        preferences.edit().putString("user_name", userName).apply();
    }

    public String getUserFcmToken() {
        return preferences.getString("user_fcm_token", "");
    }
}
