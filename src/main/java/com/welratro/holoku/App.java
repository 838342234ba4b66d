/*
 * Sets up process-wide state when the app starts: a static handle to itself, a sound pool holding
 * the launch sound, the four font typefaces, and the preferences, vibrator and view helpers.
 * Callers reach this state through getInstance and Font, so both are only usable after onCreate
 * has run.
 */
package com.welratro.holoku;

import android.app.Application;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;

import com.welratro.holoku.util.VibratorUtils;
import com.welratro.holoku.util.ViewUtils;

public class App extends Application {

    private SoundPool mSoundPool;
    private int mLaunchSound;

    private static App sAppInstance;

    public static App getInstance() {
        return sAppInstance;
    }

    public enum Font {
        LIGHT,
        MEDIUM,
        BOLD,
        BLACK;

        public Typeface typeface;
        private static Font[] fonts = values();

        /**
         * Out-of-range positions fall back to MEDIUM, so 2 gives BOLD while -1 or 4 give MEDIUM.
         */
        public static Font from(int position) {
            if (position >= 0 && position < fonts.length) {
                return fonts[position];
            } else {
                return MEDIUM;
            }
        }
    }

    public void playLaunchSound() {
        // Plays at full left and right volume, priority 5, no loop, normal playback rate.
        mSoundPool.play(mLaunchSound, 1, 1, 5, 0, 1.0f);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sAppInstance = this;

        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        mLaunchSound = mSoundPool.load(this, R.raw.game_select, 0);

        Font.LIGHT.typeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        Font.MEDIUM.typeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium.ttf");
        Font.BOLD.typeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");
        Font.BLACK.typeface = Typeface.createFromAsset(getAssets(), "Roboto-Black.ttf");

        Preferences.initialize(this);
        VibratorUtils.initialize(this);
        ViewUtils.initialize(this);
    }
}
