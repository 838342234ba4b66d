/*
 * Shows the settings screen inflated from R.xml.preferences_screen and hands clicks on the
 * reset-all, backup and restore entries to the hosting activity through HolokuPreferencesListener.
 * The fragment itself only reports the click. Asking the user and doing the work stay with the
 * host. The listener is kept only while the fragment is attached to an activity that implements
 * the interface. Without it, clicks return false and nothing is requested.
 */
package com.welratro.holoku;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class HolokuPreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

    private Preference mDarkenLocked;
    private Preference mDarkenUsedUp;
    private Preference mHaptic;
    private Preference mHighlightInvalid;
    private Preference mHighlightRelevant;
    private Preference mKeepScreenOn;
    private Preference mRemoveCandidates;
    private Preference mSound;
    private Preference mBackupData;
    private Preference mRestoreData;
    private Preference mResetAll;

    private BackupManager mBackupManager;

    private HolokuPreferencesListener mPreferencesListener;

    /**
     * Callbacks the host activity must implement to act on the three action entries; each is
     * called once per click, with no argument, from the UI thread.
     */
    public interface HolokuPreferencesListener {
        void onRequestResetAll();
        void onRequestBackupData();
        void onRequestRestoreData();
    }

    public HolokuPreferencesFragment() {
    }

    public static HolokuPreferencesFragment newInstance() {
        return new HolokuPreferencesFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // make sure that the listening activity implements the fragment interface
        if (activity instanceof HolokuPreferencesListener) {
            mPreferencesListener = (HolokuPreferencesListener) activity;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findPreference calls below, because they search the hierarchy this
        // inflates; a key absent from the XML makes findPreference return null and the chained
        // call throw.
        addPreferencesFromResource(R.xml.preferences_screen);

        // Make backup manager
        mBackupManager = new BackupManager(getActivity());

        // Attach reset all click listener
        findPreference(Preferences.RESET_ALL).setOnPreferenceClickListener(this);

        // Attach backup data click listener
        findPreference(Preferences.BACKUP_DATA).setOnPreferenceClickListener(this);

        // Attach restore data click listener
        findPreference(Preferences.RESTORE_DATA).setOnPreferenceClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference here stops the fragment from holding a finished activity, and
        // later clicks fall into the null check in onPreferenceClick.
        mPreferencesListener = null;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // if the activity is nonexistent, no listener is available
        if (null == mPreferencesListener) {
            return false;
        }

        // The case labels are the same key constants used with findPreference in onCreate;
        // returning true marks the click as handled, while false leaves it to the default
        // preference handling.
        switch (preference.getKey()) {
            case Preferences.RESET_ALL: {
                mPreferencesListener.onRequestResetAll();
                return true;
            }
            case Preferences.BACKUP_DATA: {
                mPreferencesListener.onRequestBackupData();
                return true;
            }
            case Preferences.RESTORE_DATA: {
                mPreferencesListener.onRequestRestoreData();
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
