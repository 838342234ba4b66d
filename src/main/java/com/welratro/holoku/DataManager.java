package com.welratro.holoku;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * {@link DataManager} manages {@link SharedPreferences} for
 * storage to device storage for backup and restoring dataManager.
 */
public class DataManager {

    /**
     * {@link OnDataTaskCompletedListener} handles the result of
     * the {@link DataTaskExecutor} task. Upon completion of a task,
     * either a backup or a restore, it will send the status of the
     * task.
     */
    public interface OnDataTaskCompletedListener {

        /**
         * Handles the result of a {@link Task} executed by any
         * {@link DataTaskExecutor}.
         * @param completed The status of the task, successful or unsuccessful.
         */
        void onDataTaskCompleted(boolean completed);
    }

    /**
     * {@link DataTaskExecutor} handles the proper task to be executed,
     * a {@link Task.BACKUP} or {@link Task.RESTORE}. Upon completion
     * either the result is sent via {@link OnDataTaskCompletedListener}.
     */
    private static class DataTaskExecutor extends AsyncTask<Task, Void, Boolean> {

        @SuppressLint("StaticFieldLeak")
        private final Context appContext;
        private final OnDataTaskCompletedListener listener;

        /**
         * Constructs the {@link DataTaskExecutor} with a {@link OnDataTaskCompletedListener}.
         * @param context The {@link Context} for execution of a task.
         * @param listener The {@link OnDataTaskCompletedListener} for sending the result of
         *                 a task's execution.
         */
        public DataTaskExecutor(@NonNull Context context, @Nullable OnDataTaskCompletedListener listener) {
            this.listener = listener;
            appContext = context.getApplicationContext();
        }

        @Override
        protected Boolean doInBackground(Task... tasks) {
            boolean successfulTask = false;
            Task task = tasks[0];
            if (task.canExecute()) {

                File defaultPrefsFile = getFile(DEFAULT);
                boolean defaultPrefsTaskSuccess = task.execute(DEFAULT, appContext, defaultPrefsFile);

                File difficultyPrefsFile = getFile(SCORES);
                // The scores task only runs when the default preferences task succeeded
                if (defaultPrefsTaskSuccess && task.execute(SCORES, appContext, difficultyPrefsFile)) {
                    successfulTask = true;
                }
            }
            return successfulTask;
        }

        @Override
        protected void onPostExecute(Boolean completed) {
            super.onPostExecute(completed);
            if (listener != null) {
                listener.onDataTaskCompleted(completed);
            }
        }
    }

    /**
     * Available {@link Task} to execute for a {@link DataTaskExecutor}.
     */
    public enum Task {

        BACKUP {
            @Override
            public boolean execute(@NonNull String sharedPreferencesName, @NonNull Context context,
                                       @NonNull File file) {
                return backupPreferences(sharedPreferencesName, context, file);
            }

            @Override
            public boolean canExecute() {
                return isExternalStorageWriteable();
            }
        },
        RESTORE {
            @Override
            public boolean execute(@NonNull String sharedPreferencesName, @NonNull Context context,
                                       @NonNull File file) {
                return restorePreferences(sharedPreferencesName, context, file);
            }

            @Override
            public boolean canExecute() {
                return isExternalStorageReadable();
            }
        };

        /**
         * Executes the {@link Task} for a {@link DataTaskExecutor}.
         * @param sharedPreferenceName The {@link SharedPreferences} file to be operated on.
         * @param context The {@link Context} for operation.
         * @param file The {@link File} where {@link SharedPreferences} are stored.
         * @return Returns true if successful or false if not.
         */
        public abstract boolean execute(@NonNull String sharedPreferenceName,
                                   @NonNull Context context,
                                   @NonNull File file);

        /**
         * Checks to see if a {@link Task} can be executed.
         * @return Returns true if the task can be run or false if not.
         */
        public abstract boolean canExecute();
    }

    /**
     * Key for difficulty SharedPreferences file
     */
    private static final String SCORES = "SCORES";
    /**
     * Key for default SharedPreferences file
     */
    private static final String DEFAULT = "DEFAULT";
    /**
     * The only classes a restore reads: the map that getAll returns, and the values it can hold.
     */
    private static final List<String> RESTORABLE_CLASSES = Arrays.asList("java.util.HashMap",
            "java.util.HashSet", "java.lang.Number", "java.lang.Boolean", "java.lang.Float",
            "java.lang.Integer", "java.lang.Long", "java.lang.String");

    /**
     * Executes a task ( a {@link Task.BACKUP} or {@link Task.RESTORE})
     * asynchronously.
     * @param context {@link Context} for executing the {@link Task}.
     * @param task The {@link Task} that's being executed.
     * @param onTaskCompletedListener The {@link OnDataTaskCompletedListener} to receive
     *                                the result of the task's execution.
     */
    public static void execute(@NonNull Context context,
                               @NonNull Task task,
                               @Nullable OnDataTaskCompletedListener onTaskCompletedListener) {
        new DataTaskExecutor(context, onTaskCompletedListener).execute(task);
    }

    /**
     * Checks to see if external storage is accessible for writing.
     * @return True if writable, otherwise false.
     */
    protected static boolean isExternalStorageWriteable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Checks to see if external storage is accessible for reading.
     * @return True if readable, otherwise false.
     */
    protected static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
    }

    /**
     * Gets a public {@link File} in external storage.
     * @param fileName The name of the file being requested.
     * @return File in external storage.
     */
    @NonNull
    protected static File getFile(String fileName) {
        File downloadDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDirectory.mkdir()) {
            Log.i("DataManager", "Download folder was missing; created downloads folder");
        }
        return new File(downloadDirectory.toString(), fileName);
    }

    /**
     * Backups {@link SharedPreferences} based on the file name passed.
     * @param sharedPreferenceName The name of the {@link SharedPreferences} you want to backup.
     * @param context The {@link Context} for operation.
     * @param file The {@link File} that will retrieve {@link SharedPreferences} from
     * @return True if back-up is successful.
     */
    protected static boolean backupPreferences(
            @NonNull String sharedPreferenceName,
            @NonNull Context context,
            @NonNull File file) {

        ObjectOutputStream objectOutputStream = null;
        try {

            if (!file.exists() && !file.createNewFile()) {
                Log.e("DataManager", "Unable to create file " + file.getAbsolutePath());
                return false;
            }

            objectOutputStream = new ObjectOutputStream(new FileOutputStream(file));

            SharedPreferences sharedPreferences = null;
            if (DEFAULT.equals(sharedPreferenceName)) {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            } else if (SCORES.equals(sharedPreferenceName)) {
                sharedPreferences = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
            } else {
                return false;
            }

            Map<String, ?> all = sharedPreferences.getAll();
            objectOutputStream.writeObject(all);

            return true;
        } catch (FileNotFoundException e) {
            Log.e("DataManager", "Unable to backup SharedPreferences: File not found.", e);
            return false;
        } catch (IOException e) {
            Log.e("DataManager", "Unable to backup SharedPreferences: IO Exception.", e);
            return false;
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.flush();
                    objectOutputStream.close();
                } catch (IOException e) {
                    Log.e("DataManager", "Error while backing up SharedPreferences: Unable to close output file.", e);
                }
            }
        }
    }

    /**
     * Restores {@link SharedPreferences} from a predefined location
     * with the name passed for restore.
     * @param sharedPreferenceName The name of the {@link SharedPreferences} you
     *                             want to restore.
     * @param context The {@link Context} for operation.
     * @param file The {@link File} that will be restored to {@link SharedPreferences}.
     * @return True if restore is successful.
     */
    protected static boolean restorePreferences(
            String sharedPreferenceName,
            Context context,
            File file) {

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            ObjectInputStream inputStream = new ObjectInputStream(fileInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!RESTORABLE_CLASSES.contains(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "not a preferences value");
                    }
                    return super.resolveClass(desc);
                }
            };

            SharedPreferences sharedPreferences = null;
            if (DEFAULT.equals(sharedPreferenceName)) {
                sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            } else if (SCORES.equals(sharedPreferenceName)) {
                sharedPreferences = context.getSharedPreferences(sharedPreferenceName, Context.MODE_PRIVATE);
            } else {
                return false;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();

            Object backup = inputStream.readObject();
            if (!(backup instanceof Map)) {
                Log.e("DataManager", "Unable to restore preferences: the backup holds no preferences.");
                return false;
            }
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) backup).entrySet()) {
                String key = String.valueOf(entry.getKey());
                Object value = entry.getValue();

                if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key, (Float) value);
                } else if (value instanceof String) {
                    editor.putString(key, ((String) value));
                } else if (value instanceof Integer) {
                    editor.putInt(key, ((Integer) value));
                } else if (value instanceof Long) {
                    editor.putLong(key, ((Long) value));
                }
            }
            editor.apply();
            return true;
        } catch (FileNotFoundException e) {
            Log.e("DataManager", "Unable to restore preferences: File not found.", e);
            return false;
        } catch (ClassNotFoundException e) {
            Log.e("DataManager", "Unable to restore preferences: Invalid class restored.", e);
            return false;
        } catch (IOException e) {
            Log.e("DataManager", "Unable to restore preferences: IO Exception", e);
            return false;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    Log.e("DataManager", "Error while restoring preferences: Unable to close input " +
                            "stream. Data may still have been restored.", e);
                }
            }
        }
    }
}
