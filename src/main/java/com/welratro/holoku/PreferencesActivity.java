/*
 * Hosts the preferences fragment and carries out its three requests. Each request first opens a
 * yes/no dialog tagged with its request code, and onDialogResponse continues only on yes. Reset
 * clears the SCORES file. Backup and restore first need WRITE_EXTERNAL_STORAGE and then run
 * through DataManager, with a toast reporting success or failure. When the permission is already
 * held, the check calls onRequestPermissionsResult directly with a granted result, so both paths
 * continue in that one method.
 */
package com.welratro.holoku;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class PreferencesActivity extends BaseActivity implements
        QuestionDialogFragment.OnDialogResponseListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        HolokuPreferencesFragment.HolokuPreferencesListener {

    /**
     * These codes serve both as dialog request codes and as permission request codes, so they must
     * differ from each other.
     */
    private static final int REQUEST_BACKUP_DATA = 1;
    private static final int REQUEST_RESTORE_DATA = 2;
    private static final int REQUEST_RESET_ALL = 3;

    public PreferencesActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);

        // Only added on first creation; after recreation the fragment manager restores the
        // existing fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.root, new HolokuPreferencesFragment(), "preferences").commit();
        }
    }

    @Override
    public void onRequestResetAll() {
        // ask user to continue with this request (the request will be continued in onDialogResponse)
        QuestionDialogFragment.newInstance(R.string.reset_all_title, R.string.reset_all_dialog_message,
                REQUEST_RESET_ALL).show(getSupportFragmentManager(), null);
    }

    @Override
    public void onRequestBackupData() {
        // ask user to continue with this request (the request will be continued in onDialogResponse)
        QuestionDialogFragment.newInstance(R.string.backup_preference_title, R.string.backup_dialog_message,
                REQUEST_BACKUP_DATA).show(getSupportFragmentManager(), null);
    }

    @Override
    public void onRequestRestoreData() {
        // ask user to continue with this request (the request will be continued in onDialogResponse)
        QuestionDialogFragment.newInstance(R.string.restore_preference_title, R.string.restore_dialog_message,
                REQUEST_RESTORE_DATA).show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDialogResponse(int requestCode, boolean response) {
        // A "no" answer ends the request with nothing changed.
        if (!response) {
            return;
        }

        switch (requestCode) {
            case REQUEST_BACKUP_DATA: {
                // check permission to write external storage
                checkExternalStoragePermissionGranted(REQUEST_BACKUP_DATA);
                break;
            }
            case REQUEST_RESTORE_DATA: {
                // check permission to write external storage
                checkExternalStoragePermissionGranted(REQUEST_RESTORE_DATA);
                break;
            }
            // Only the SCORES file read by the puzzle grids is cleared, and settings are kept.
            case REQUEST_RESET_ALL: {
                // clear all scores
                getSharedPreferences("SCORES", Context.MODE_PRIVATE).edit().clear().apply();
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only backup and restore go through the permission step; any other code is ignored here.
        if (requestCode != REQUEST_BACKUP_DATA && requestCode != REQUEST_RESTORE_DATA) {
            return;
        }

        // An empty result array is treated as denied; only the first result is checked because a
        // single permission is requested.
        if (grantResults == null || grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, R.string.permission_required_storage, Toast.LENGTH_LONG).show();
            return;
        }
        switch (requestCode) {
            case REQUEST_BACKUP_DATA: {
                doBackupData();
                break;
            }
            case REQUEST_RESTORE_DATA: {
                doRestoreData();
                break;
            }
        }
    }

    private void checkExternalStoragePermissionGranted(int requestCode) {
        // These arrays mirror what the system would pass for a granted request, so the direct call
        // below looks the same as a granted system response.
        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        final int[] results = new int[]{PackageManager.PERMISSION_GRANTED};
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            onRequestPermissionsResult(requestCode, permissions, results);
            return;
        }

        // The user's answer arrives later in onRequestPermissionsResult under the same request
        // code.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    private void doBackupData() {
        DataManager.execute(this, DataManager.Task.BACKUP, new DataManager.OnDataTaskCompletedListener() {
            @Override
            public void onDataTaskCompleted(boolean success) {
                // The success flag from DataManager chooses between the success and failure
                // messages.
                Toast.makeText(PreferencesActivity.this, getString(success ? R.string.backup_successful : R.string.backup_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void doRestoreData() {
        DataManager.execute(this, DataManager.Task.RESTORE, new DataManager.OnDataTaskCompletedListener() {
            @Override
            public void onDataTaskCompleted(boolean success) {
                // As with backup, the completion flag chooses which message is shown.
                Toast.makeText(PreferencesActivity.this, getString(success ? R.string.restore_successful : R.string.restore_failed), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
