/*
 * Lists the five puzzle difficulty levels, each with an index, a two-digit code string and a
 * display string resource.
 */
package com.welratro.holoku;

import android.support.annotation.StringRes;

public enum Difficulty {

    EASY(0,"01", R.string.difficulty_easy),
    MEDIUM(1,"02", R.string.difficulty_medium),
    CHALLENGING(2,"03", R.string.difficulty_challenging),
    DIFFICULT(3,"04", R.string.difficulty_difficult),
    EXPERT(4,"05", R.string.difficulty_expert);

    private static final Difficulty[] values = values();
    private final int difficultyStringResource;
    private final String difficultyValue;
    private final int value;
    Difficulty(int value, String difficultyValue, @StringRes int difficultyStringResource) {
        this.difficultyStringResource = difficultyStringResource;
        this.difficultyValue = difficultyValue;
        this.value = value;
    }

    /**
     * Looks up by array position, which matches each constant's value: from(2) is CHALLENGING,
     * with value 2 and code "03". A number outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static Difficulty from(int difficultyInt) {
        return values[difficultyInt];
    }

    public String getDifficultyValue() {
        return difficultyValue;
    }

    @StringRes
    public int getDifficultyStringResource() {
        return difficultyStringResource;
    }

    public int getValue() {
        return value;
    }
}
