/*
 * Backs up the "SCORES" preferences file and the app's default preferences file (package name plus
 * "_preferences") through one helper under the key holoku_backup.
 */
package com.welratro.holoku;

import android.app.backup.BackupAgentHelper;
import android.app.backup.SharedPreferencesBackupHelper;

/**
 * backup agent
 */
public class HolokuBackupAgent extends BackupAgentHelper {

    public static final String SCORES = "SCORES";
    static final String BACKUP_ID = "holoku_backup";

    @Override
    public void onCreate() {
        super.onCreate();
        String prefs = getPackageName() + "_preferences";
        addHelper(BACKUP_ID,
                new SharedPreferencesBackupHelper(this, SCORES, prefs));
    }
}
