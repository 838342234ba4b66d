/*
 * Static access to the app's default SharedPreferences, holding the settings keys shown on the
 * preferences screen plus typed get and put helpers for other keys. initialize must be called
 * before any other method, because each one uses sSharedPreferences and a call made before then
 * throws NullPointerException. Each typed getter supplies its own default for a key not yet
 * stored. Writes go through apply, which updates memory at once and saves to disk in the
 * background.
 */
package com.welratro.holoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Preferences {

    /**
     * These key strings are also used by the preference fragment and PagerActivity's settings and
     * must match the keys in the preferences XML.
     */
    public static final String DARKEN_LOCKED_CELLS = "darken_locked_cells_preference";
    public static final String DARKEN_USED_UP_NUMBERS = "darken_used_up_numbers_preference";
    public static final String HAPTIC_FEEDBACK = "haptic_preference";
    public static final String HIGHLIGHT_INVALID_CELLS = "highlight_invalid_preference";
    public static final String HIGHLIGHT_RELEVANT_CELLS = "highlight_relevant_preference";
    public static final String KEEP_SCREEN_ON = "keep_screen_on_preference";
    public static final String REMOVE_CANDIDATES_AUTO = "remove_candidates_automatically_preference";
    public static final String SOUND_EFFECTS_ENABLED = "sound_effects_preference";
    public static final String BACKUP_DATA = "backup_preference";
    public static final String RESTORE_DATA = "restore_preference";
    public static final String RESET_ALL = "reset_all_preference";

    /**
     * Single shared store for the process, set by initialize; a later call to initialize replaces
     * it.
     */
    private static SharedPreferences sSharedPreferences;

    public static void initialize(@NonNull Context context) {
        sSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean darkenLockedCells() {
        // Defaults to true when the key has never been stored.
        return sSharedPreferences.getBoolean(DARKEN_LOCKED_CELLS, true);
    }

    public static boolean darkenUsedUpNumbers() {
        return sSharedPreferences.getBoolean(DARKEN_USED_UP_NUMBERS, true);
    }

    public static boolean darkTheme() {
        // Returns a fixed false and reads no stored value.
        return false;
    }

    public static boolean isHapticFeedbackEnabled() {
        return sSharedPreferences.getBoolean(HAPTIC_FEEDBACK, true);
    }

    public static boolean highlightInvalidCells() {
        return sSharedPreferences.getBoolean(HIGHLIGHT_INVALID_CELLS, true);
    }

    public static boolean highlightRelevantCells() {
        return sSharedPreferences.getBoolean(HIGHLIGHT_RELEVANT_CELLS, true);
    }

    public static boolean keepScreenOn() {
        // Unlike the darken, highlight, haptic and sound settings, which default to true, this and
        // removeCandidatesAutomatically default to false.
        return sSharedPreferences.getBoolean(KEEP_SCREEN_ON, false);
    }

    public static boolean removeCandidatesAutomatically() {
        return sSharedPreferences.getBoolean(REMOVE_CANDIDATES_AUTO, false);
    }

    public static boolean soundEffectsEnabled() {
        return sSharedPreferences.getBoolean(SOUND_EFFECTS_ENABLED, true);
    }

    public static void putBoolean(@NonNull String key, boolean value) {
        // apply reports no result, so a failed disk write is not seen by the caller.
        sSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static void putInt(@NonNull String key, int value) {
        sSharedPreferences.edit().putInt(key, value).apply();
    }

    public static void putString(@NonNull String key, @NonNull String value) {
        sSharedPreferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(@NonNull String key, boolean defaultValue) {
        // Throws ClassCastException if the key holds a value of another type.
        return sSharedPreferences.getBoolean(key, defaultValue);
    }

    public static int getInt(@NonNull String key, int defaultValue) {
        return sSharedPreferences.getInt(key, defaultValue);
    }

    @Nullable
    public static String getString(@NonNull String key, @Nullable String defaultValue) {
        return sSharedPreferences.getString(key, defaultValue);
    }
}
