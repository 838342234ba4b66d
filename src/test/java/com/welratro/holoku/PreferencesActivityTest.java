/*
 * Drives the settings screen by tapping entries in the PreferenceFragment list and answering the
 * confirmation alerts. Backup, restore and reset are checked through the SCORES preferences, the
 * backup files under DataManager and the toast that reports each outcome. Each test starts with
 * one in-progress puzzle at 20 percent, so a restore or a reset shows in those values. Storage
 * state and the write permission are set through Robolectric shadows before each backup or
 * restore.
 */
package com.welratro.holoku;

import android.Manifest;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private PreferencesActivity activity;
    private SharedPreferences scores;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        scores = activity.getSharedPreferences("SCORES", 0);
        // commit writes synchronously, so the values are in place before any tap.
        scores.edit().putString("01000001", "IN PROGRESS").putString("01000001_pct", "20").commit();
    }

    /**
     * Taps the setting with this key in the settings list, as a player does.
     */
    private void tap(String key) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentByTag("preferences");
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Matches by identity, since the list items are the Preference objects themselves.
            if (list.getItemAtPosition(i) == preference) {
                // A null view is enough here; the click goes through the list's item listener to
                // the preference.
                list.performItemClick(null, i, i);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no setting " + key);
    }

    private void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Backup and restore run in the background; their outcome is a toast.
     */
    private String toast() throws InterruptedException {
        // Polls at most 100 times with 20 ms sleeps, about two seconds, running the main looper
        // each time.
        for (int wait = 0; wait < 100 && ShadowToast.getLatestToast() == null; wait++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing the toast makes the next call wait for a new one.
        ShadowToast.reset();
        return text;
    }

    @Test
    public void resetAllClearsTheScoresOnlyWhenConfirmed() {
        tap(Preferences.RESET_ALL);
        // Declining leaves the scores untouched; confirming empties them.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("IN PROGRESS", scores.getString("01000001", null));

        tap(Preferences.RESET_ALL);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(scores.getAll().isEmpty());
    }

    @Test
    public void aBackupIsRestoredAfterChanges() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage unmounted, the backup must fail even with the permission granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        tap(Preferences.BACKUP_DATA);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Backup failed", toast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sound is turned off before the backup and back on afterwards, so the restore can prove
        // the default preferences came back.
        Preferences.putBoolean(Preferences.SOUND_EFFECTS_ENABLED, false);
        tap(Preferences.BACKUP_DATA);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Data backed up", toast());
        assertTrue(DataManager.getFile("SCORES").isFile() && DataManager.getFile("DEFAULT").isFile());

        Preferences.putBoolean(Preferences.SOUND_EFFECTS_ENABLED, true);
        // The restore replaces the scores wholesale, so the later puzzle entry disappears and the
        // backed-up values return.
        scores.edit().clear().putString("01000002", "COMPLETED").commit();
        tap(Preferences.RESTORE_DATA);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Data restored", toast());
        assertFalse(Preferences.soundEffectsEnabled());
        assertEquals("IN PROGRESS", scores.getString("01000001", null));
        assertEquals("20", scores.getString("01000001_pct", null));
        assertFalse(scores.contains("01000002"));
    }

    private static void writeBackup(String name, Object backup) throws IOException {
        // Writes any object with Java serialization, so a restore meets exactly what it would read
        // from a real backup file.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(DataManager.getFile(name)))) {
            out.writeObject(backup);
        }
    }

    @Test
    public void aRestoreRefusesABackupThatHoldsNoPreferences() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HashMap<String, Object> saved = new HashMap<>();
        saved.put("01000002", "COMPLETED");
        writeBackup("SCORES", saved);
        HashMap<String, Object> foreign = new HashMap<>();
        foreign.put("when", new Date());
        // Neither a plain string nor a map holding a Date is accepted, and the current scores stay
        // as they were.
        for (Object backup : new Object[]{"not a map", foreign}) {
            writeBackup("DEFAULT", backup);
            tap(Preferences.RESTORE_DATA);
            answer(AlertDialog.BUTTON_POSITIVE);
            assertEquals("Restore failed", toast());
        }
        assertEquals("IN PROGRESS", scores.getString("01000001", null));
    }

    @Test
    public void aRefusedStoragePermissionStopsTheBackup() throws InterruptedException {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(Preferences.BACKUP_DATA);
        answer(AlertDialog.BUTTON_POSITIVE);
        // A denied permission makes the activity ask for it before writing.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Delivers a denial, as the system would after the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.permission_required_storage), toast());
        // Only the toast appears; no backup file is written.
        assertFalse(DataManager.getFile("SCORES").exists());
    }

    @Test
    public void aSwitchChangesTheBoard() {
        // The tap switches highlighting off.
        tap(Preferences.HIGHLIGHT_RELEVANT_CELLS);
        assertFalse(Preferences.highlightRelevantCells());

        // A board opened afterwards reads the changed setting: the tapped cell is selected but
        // neither it nor its row peer is highlighted.
        HolokuBoard board = HolokuBoardActivityTest.open("000001", HolokuBoardActivityTest.PATTERN).get()
                .findViewById(R.id.board_frame);
        board.getCell(0, 0).performClick();
        assertTrue(board.getModel().isSelected(0, 0));
        assertFalse(board.getModel().isHighlighted(0, 0) || board.getModel().isHighlighted(0, 4));
    }
}
