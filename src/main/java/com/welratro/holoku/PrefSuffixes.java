package com.welratro.holoku;

/**
 * Preference Suffixes.
 */
public class PrefSuffixes {

    /**
     * Suffix for the key holding a puzzle's stored values.
     */
    public static final String VALUES = "_values";

    /**
     * Suffix for the key holding a puzzle's time.
     */
    public static final String TIME = "_time";

    /**
     * Suffix for the key holding the date a puzzle was completed.
     */
    public static final String DATE_COMPLETED = "_datecompleted";

    /**
     * Suffix for the key holding the completion percent of a particular puzzle.
     */
    public static final String PCT = "_pct";


    /**
     * Suffix for the key holding the number of hints taken for a particular puzzle.
     */
    public static final String HINTS = "_hints";
}
