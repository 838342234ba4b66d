package com.welratro.holoku;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;

import com.welratro.holoku.listeners.BoardCompletedListener;
import com.welratro.holoku.listeners.CellChangedListener;
import com.welratro.holoku.listeners.ModelChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.Stack;

/**
 * HolokuBoardActivity is the activity for the screen which provides the user the Holoku game board.
 */
public final class HolokuBoardActivity extends BaseActivity implements View.OnClickListener, CellChangedListener,
                                                                       ModelChangedListener, BoardCompletedListener {

    // Static fields.
    public static final String DIFFICULTY = "difficulty";
    public static final String PUZZLENO = "puzzleNo";
    public static final String PATTERN = "pattern"; // Intent extra key that holds the puzzle pattern.
    public static final String COMPLETED = "COMPLETED";  // SharedPreferences value which identifies that the user has
                                                         // completed a puzzle.
    public static final String IN_PROGRESS = "IN PROGRESS";  // SharedPreferences value which identifies that the user
                                                             // has made some progress on the corresponding puzzle.
    public static final String NA = "";  // SharedPreferences value which identifies that there's no progress on the
                                         // corresponding puzzle.
    private static final int MAX_UNDO = 100;
    private static final String TAG = "NL:HolokuBoardActivity";
    private static final int[] NUM_IDS = // Array of resource IDs for the num-pad buttons.
        new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7,
                  R.id.button8, R.id.button9};
    private static final int[] HINT_IDS = // Array of resource IDs for the hint-pad buttons.
        new int[]{R.id.hint1, R.id.hint2, R.id.hint3, R.id.hint4, R.id.hint5, R.id.hint6, R.id.hint7, R.id.hint8,
                  R.id.hint9, R.id.hintClear};

    // Class fields.
    private int mCellEntrySound;
    private int mCompletionSound;
    private int mWhooshSound;
    private int mHintSound;
    private long mTimeTracker;  // Used for keeping track of timing when the board was accessed and when it was exited.
    private SoundPool mSoundPool;
    private Vibrator mVibrator;
    private Animation mFadeInAnimation;
    private LayoutInflater mInflater;
    private HolokuBoardModel mModel;
    private ViewHolder mButtonHolder;
    private SharedPreferences mScores;  // Stores the scores and the progress of each puzzle.
    private String mDifficulty;
    private String mPuzzleNo;
    private TimerTextView mTimerText;
    private final Deque<BoardCommand> mUndoQueue = new ArrayDeque<>();
    private final Stack<BoardCommand> mRedoStack = new Stack<>();

    // Listener for the hint buttons.
    private View.OnClickListener hintListener = new View.OnClickListener() {
        public void onClick(View v) {
            vibrate(10);

            // Return early if no cell is currently selected in the game board.
            if (!mModel.hasSelectedCell()) {
                return;
            }

            // A hint button's tag holds its number as a string. hintClear is handled separately,
            // so its tag is never parsed here.
            if (v.getId() != R.id.hintClear) {
                int hintNo = Integer.valueOf((String)v.getTag());
                playSound(mHintSound, 0.3f, 0);
                HintCommand cmd = new HintCommand(mModel.getSelectedRow(), mModel.getSelectedColumn(), hintNo);
                command(cmd);
            } else {
                // Clear all hints if present, otherwise clear the value.
                int row = mModel.getSelectedRow();
                int col = mModel.getSelectedColumn();
                boolean hasHints = mModel.hasHints(row, col);
                boolean hasValue = mModel.getValue(row, col) != 0;

                // Hints come first: when a cell has both hints and a value, the first press clears
                // only the hints, and a second press clears the value. When the cell has neither,
                // only the sound plays.
                if (hasHints) {
                    ClearHintCommand cmd
                            = new ClearHintCommand(row, col, mModel.getHints(row, col));
                    command(cmd);
                } else if (hasValue) {
                    ValueCommand cmd = new ValueCommand(row, col, "0");
                    command(cmd);
                }
                playSound(mWhooshSound, .5f, 0);
            }
        }
    };

    private class CompletionRunnable implements Runnable {
        @Override
        public void run() {
            FrameLayout frame = findView(R.id.container);
            // Passing the frame without attaching gives the view the frame's layout parameters
            // before addView.
            View view = mInflater.inflate(R.layout.completion_view, frame, false);
            view.setBackgroundColor(Color.rgb(209, 162, 0)); // golden yellow
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the completion overlay closes the board.
                    finish();
                }
            });
            frame.addView(view);
            view.startAnimation(mFadeInAnimation);
        }
    }

    /**
     * Callers check canUndo first; removeFirst throws on an empty deque.
     */
    public void undo() {
        BoardCommand cmd = mUndoQueue.removeFirst();
        cmd.undo(mModel);
        mRedoStack.add(cmd);
        invalidateOptionsMenu();
        setButtonStates();
    }

    public boolean canUndo() {
        return mUndoQueue.size() > 0;
    }

    /**
     * Callers check canRedo first; pop throws on an empty stack. The command goes back to the head
     * of the undo deque, so a further undo reverses it again.
     */
    public void redo() {
        BoardCommand cmd = mRedoStack.pop();
        mUndoQueue.addFirst(cmd);
        cmd.execute(mModel);
        invalidateOptionsMenu();
        setButtonStates();
    }

    public boolean canRedo() {
        return mRedoStack.size() > 0;
    }

    /**
     * A new command clears the redo history. The undo deque keeps the newest command at its head
     * and holds at most MAX_UNDO (100) entries. When it is full, the oldest entry is dropped from
     * the tail.
     */
    public void command(BoardCommand cmd) {
        mRedoStack.clear();
        if (mUndoQueue.size() >= MAX_UNDO) {
            mUndoQueue.removeLast();
        }
        mUndoQueue.addFirst(cmd);
        cmd.execute(mModel);
        invalidateOptionsMenu();
        setButtonStates();
    }

    /**
     * Finalizes a single cell of the board; posted to the UI thread at the end of a completed board.
     */
    private class BoardRunnable implements Runnable {
        private final int mRow;
        private final int mColumn;

        public BoardRunnable(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        public void run() {
            mModel.setFinalized(mRow, mColumn, true);
        }
    }

    /**
     * Called when the activity is first completely constructed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load content from the layout XML file.
        setContentView(R.layout.main);

        // Remove the default background to avoid unnecessary overdraw.
        getWindow().setBackgroundDrawable(null);

        // Load any default preferences into the preferences SharedPreferences object.
        PreferenceManager.setDefaultValues(this, R.xml.preferences_screen, false);

        mInflater = LayoutInflater.from(this);
        // This is the same "SCORES" file that onResume reads.
        mScores = getSharedPreferences("SCORES", Context.MODE_PRIVATE);

        // Initialize view holder object for storing the Hint buttons and the Num-Pad buttons.
        mButtonHolder = new ViewHolder();
        // Only the first nine hint IDs are held. hintClear, at index 9 of HINT_IDS, is never
        // enabled, disabled or selected by this activity.
        for (int i = 0; i < 9; i++) {
            mButtonHolder.hintButtons[i] = findView(HINT_IDS[i]);
            mButtonHolder.valueButtons[i] = findView(NUM_IDS[i]);
        }

        // Grab the board model and store for use within the activity.
        mModel = ((HolokuBoard)findView(R.id.board_frame)).getModel();
        mModel.addOnCellChangedListener(this);
        mModel.addOnModelChangedListener(this);
        mModel.addOnBoardCompletedListener(this);

        // Get difficulty and puzzle no from the intent.
        Intent i = getIntent();
        if (i != null) {
            mDifficulty = i.getStringExtra(HolokuBoardActivity.DIFFICULTY);
            mPuzzleNo = i.getStringExtra(HolokuBoardActivity.PUZZLENO);
            mModel.setPattern(i.getStringExtra(PATTERN));
        }

        // Initialize the sound pool and corresponding sound resources.
        mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        mCellEntrySound = mSoundPool.load(this, R.raw.num_click_qubodup, 1);
        mCompletionSound = mSoundPool.load(this, R.raw.board_completed_sound, 1);
        mWhooshSound = mSoundPool.load(this, R.raw.whoosh, 1);
        mHintSound = mSoundPool.load(this, R.raw.low_click_plagasul, 1);

        // Initialize the vibrator.
        mVibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // Load the animation to be used on completion of a puzzle.
        mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);

        mTimerText = findView(R.id.timer_text);
        setNumClickListeners();
        setHintClickListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stop updating the timer in the display.
        mTimerText.stop();

        // Every stored entry for a puzzle uses this key plus a suffix: none for the status, then
        // "_pct", "_values", "_hints", "_time" and "_datecompleted".
        String key = mDifficulty + mPuzzleNo;
        int row, col, num; // Values for looping over the dimensions of the puzzle.
        SharedPreferences.Editor editor = mScores.edit();

        // recordTime uses its own editor and adds this session's time to "_time", skipping puzzles
        // already marked COMPLETED.
        recordTime();

        // Store percentage completed.
        if (!mScores.getString(key + "_pct", NA).equals("100")) {
            editor.putString(key + "_pct", mModel.getCompletionPercentage());
        }

        // Serialize the current status of all hints and put them into SharedPreferences.
        StringBuilder hints = new StringBuilder();
        boolean[] cellHints;
        StringBuilder values = new StringBuilder();
        boolean progress = false;

        // Values are saved as 81 digits in row-major order, one per cell, with 0 for empty. Hints
        // are saved as 729 digits, nine per cell, with digit n at position n-1 when hint n is set
        // and 0 otherwise. For example, hints 2 and 5 give "020050000". onResume reads both
        // strings back with the same layout.
        for (row = 0; row < 9; row++) {
            for (col = 0; col < 9; col++) {
                // Locked cells hold predetermined values, so no progress is stored for them.
                if (mModel.isLocked(row, col)) {
                    hints.append("000000000");
                    values.append(0);
                    continue;
                }

                // Hints.
                cellHints = mModel.getHints(row, col);
                for (num = 0; num < 9; num++) {
                    if (cellHints[num]) {
                        hints.append(num + 1); // Return value as 1 - 9.
                        progress = true;
                    } else {
                        hints.append(0);
                    }
                }

                // Values.
                if (mModel.getValue(row, col) != 0) {
                    values.append(mModel.getValue(row, col));
                    progress = true;
                } else {
                    values.append("0");
                }
            }
        }

        // Don't change the status label if the puzzle has already been completed.
        if (!mScores.getString(mDifficulty + mPuzzleNo, NA).equals(COMPLETED)) {
            // If there is progress, store the in-progress label. Otherwise put a Not-Applicable (blank) string.
            if (progress) {
                editor.putString(key, IN_PROGRESS);
            } else {
                editor.putString(key, NA);
            }
        }

        // A solved board is not stored again: boardCompleted removed its values and hints, so the
        // puzzle opens anew.
        if (!mModel.boardIsCompleted()) {
            editor.putString(key + "_values", values.toString());
            editor.putString(key + "_hints", hints.toString());
        }

        // apply writes asynchronously. dataChanged then asks the backup service to schedule a
        // backup of the changed preferences.
        editor.apply();
        BackupManager bm = new BackupManager(this);
        bm.dataChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSoundPool.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.action_bar_board_menu, menu);

        menu.findItem(R.id.undo).setEnabled(canUndo());
        menu.findItem(R.id.redo).setEnabled(canRedo());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                startActivity(new Intent(this, PagerActivity.class));
                break;
            case R.id.about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PreferencesActivity.class));
                break;
            case R.id.redo:
                redo();
                break;
            case R.id.reset:
                final AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(R.string.reset_board);
                dialog.setMessage(getString(R.string.reset_board_message));
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
                                 new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        mModel.resetBoard();
                        // After the reset, the stored pattern is applied again so the locked
                        // starting values come back. The undo and redo histories are cleared
                        // because their commands refer to the old board.
                        mModel.setPattern(mModel.getPattern());
                        mUndoQueue.clear();
                        mRedoStack.clear();
                        invalidateOptionsMenu();
                        // Resetting a completed puzzle keeps its COMPLETED status.
                        if (!mScores.getString(mDifficulty + mPuzzleNo, NA).equals(COMPLETED)) {
                            mScores.edit().putString(mDifficulty + mPuzzleNo, NA).apply();
                        }
                        BackupManager bm = new BackupManager(HolokuBoardActivity.this);
                        bm.dataChanged();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),
                                 new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {}
                });
                dialog.show();
                break;
            case R.id.statistics:
                startActivity(new Intent(this, StatisticsActivity.class));
                break;
            case R.id.undo:
                undo();
                break;
            default:
                // If this default is ever called, it implies that one of the action bar items was found that isn't
                // handled.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        String hints, values;
        int row, col, num;

        // Store the time at which the board was opened for calculating the total time of play.
        mTimeTracker = System.currentTimeMillis();

        // Start the timer display from the previously recorded play time.
        SharedPreferences prefs = getSharedPreferences("SCORES", Context.MODE_PRIVATE);
        // The stored "_time" value is in milliseconds, as accumulated by recordTime.
        long elapsedMillis = prefs.getLong(mDifficulty + mPuzzleNo + "_time", 0);
        mTimerText.start(mTimeTracker, elapsedMillis);

        // Enable or disable keeping the screen on via the window flag.
        if (Preferences.keepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        String key = mDifficulty + mPuzzleNo;
        hints = mScores.getString(key + "_hints", "");
        values = mScores.getString(key + "_values", "");
        // Each flag is true when the matching saved string is non-empty; NA is the empty string.
        boolean hasSavedHints = !HolokuBoardActivity.NA.equals(hints);
        boolean hasSavedValues = !HolokuBoardActivity.NA.equals(values);

        // Return early if there are no saved hints or values to restore.
        if (!hasSavedHints && !hasSavedValues) {
            setButtonStates();
            return;
        }

        // Set the correct state of every cell according to its index.
        int lookupIndex = 0;
        for (row = 0; row < 9; row++) {
            for (col = 0; col < 9; col++) {
                // Values.
                if (hasSavedValues) {
                    // A non-empty values string must hold at least 81 characters, or charAt
                    // throws.
                    char value = values.charAt(lookupIndex);

                    if (value != '0') {
                        mModel.insertValue(row, col, String.valueOf(value));
                    }
                }

                // Hints.
                if (hasSavedHints && mModel.getValue(row, col) == 0) {
                    boolean[] cellHints = new boolean[9];
                    for (num = 0; num < 9; num++) {
                        cellHints[num] = hints.charAt((lookupIndex * 9) + num) != '0';
                    }
                    mModel.setHints(row, col, cellHints);
                }

                lookupIndex++;
            }
        }

        // This refreshes every cell's appearance after the bulk restore.
        onModelChanged(); // Update the display.
        setButtonStates();
    }

    /**
     * Sets the OnClick listeners for the Num-Pad buttons (Number buttons).
     */
    private void setNumClickListeners() {
        for (int id : NUM_IDS) {
            Button btn = findView(id);
            btn.setOnClickListener(this);
            btn.setSoundEffectsEnabled(false);
        }
    }

    /**
     * Sets the OnClick listeners for the Hint-Pad buttons.
     */
    private void setHintClickListeners() {
        for (int id : HINT_IDS) {
            Button btn = findView(id);
            btn.setOnClickListener(hintListener);
            btn.setSoundEffectsEnabled(false);
        }
    }

    /**
     * Called when the user clicks on one of the Num-Pad buttons.
     *
     * @param v The Button View object of the object clicked.
     */
    public void onClick(View v) {
        inputValue((String)v.getTag());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        char num = event.getNumber();

        // Only the digits 1 to 9 are entered. Both delete keys clear the cell; any other key goes
        // to the default handling.
        if (num >= '1' && num <= '9') {
            inputValue(String.valueOf(num));
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
            inputValue("0");
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void inputValue(@NonNull String value) {
        vibrate(5);

        // Return early if no cell is currently selected in the game board.
        if (!mModel.hasSelectedCell()) {
            return;
        }

        // Entering the digit the selected cell already holds clears it, by sending "0", instead of
        // setting it again.
        if (value.equals(String.valueOf(mModel.getSelectedCellValue()))) {
            playSound(mWhooshSound, .5f, 0); // Play whoosh sound.
            ValueCommand cmd =
                    new ValueCommand(mModel.getSelectedRow(), mModel.getSelectedColumn(),
                            "0");
            command(cmd);
        } else {
            playSound(mCellEntrySound, 1, 0);
            ValueCommand cmd = new ValueCommand(mModel.getSelectedRow(), mModel.getSelectedColumn(), value);
            command(cmd);
        }
    }

    /**
     * Set the display states of all of the num-pad buttons.
     *
     */
    public void setButtonStates() {

        // Depending on the preference setting for this, mark the num-pad buttons whose number is used up as
        // selected; all other buttons are unselected.
        for (int i = 0; i < 9; i++) {
            // A button shows as selected only when its number is used up and the darkening
            // preference is on.
            if (mModel.numberIsUsedUp(i + 1) && Preferences.darkenUsedUpNumbers()) {
                mButtonHolder.valueButtons[i].setSelected(true);
            } else {
                mButtonHolder.valueButtons[i].setSelected(false);
            }
        }

    }

    /**
     * Called when a board cell has been manipulated.
     *
     * @param row Row coordinate of the board cell, in range of [0,8].
     * @param col Column coordinate of the board cell, in range of [0,8].
     */
    public void onCellChanged(int row, int col) {
        boolean selectedCellHasValue = mModel.selectedCellHasValue();

        // Mask the hint pad if the selected cell has a value.
        for (int i = 0; i < 9; i++) {
            // The hint pad is disabled while the selected cell has a value, so hints and values
            // are not entered together.
            mButtonHolder.hintButtons[i].setEnabled(!selectedCellHasValue);
        }

        // Set the flags of the hint pad based on the hints enabled for the selected cell, none
        // when no cell is selected.
        boolean[] hints = mModel.hasSelectedCell()
                ? mModel.getHints(mModel.getSelectedRow(), mModel.getSelectedColumn()) : new boolean[9];
        for (int i = 0; i < 9; i++) {
            if (hints[i]) {
                mButtonHolder.hintButtons[i].setSelected(true);
            } else {
                mButtonHolder.hintButtons[i].setSelected(false);
            }
        }
    }

    /**
     * Calls onCellChanged for every cell on the grid. This is necessary for the cases when the grid changes
     * significantly (like upon a board reset or a new puzzle board being loaded) and all cells need to change their
     * appearances.
     */
    public void onModelChanged() {
        // Update the appearance of every cell on the display.
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                // This notifies all 81 cells, the same as a change to each cell on its own.
                mModel.notifyCellChangedListeners(r, c);
            }
        }
    }

    /**
     * Calls the Vibrator to vibrate for a certain amount of time.
     *
     * @param milliseconds The duration for the vibration.
     */
    private void vibrate(long milliseconds) {
        if (Preferences.isHapticFeedbackEnabled()) {
            mVibrator.vibrate(milliseconds);
        }
    }

    /**
     * Calls the Vibrator to vibrate with a pattern.
     *
     * @param pattern The pattern of milliseconds in which to vibrate.
     * @param repeat Index of pattern to repeat, or -1 to disable repetition.
     */
    private void vibrate(long[] pattern, int repeat) {
        if (Preferences.isHapticFeedbackEnabled()) {
            mVibrator.vibrate(pattern, repeat);
        }
    }

    /**
     * Plays a sound according to the global preferences settings. Sound effects can be disabled via preferences.
     *
     * @param soundId   The sound ID returned by the SoundPool when the sound was loaded.
     * @param loudness  The loudness to play the sound at, in range [0,1].
     * @param loop      Number of times to loop the sound; 0 plays it once.
     */
    private void playSound(int soundId, float loudness, int loop) {
        if (Preferences.soundEffectsEnabled()) {
            mSoundPool.play(soundId, loudness, loudness, 1, loop, 1.0f);
        }
    }

    /**
     * Adds the time spent since the board was opened to the stored play time of this puzzle, unless the puzzle has
     * already been completed.
     */
    private void recordTime() {
        SharedPreferences.Editor editor = mScores.edit();

        // Only record time if the puzzle hasn't been completed.
        if (!mScores.getString(mDifficulty + mPuzzleNo, NA).equals(COMPLETED)) {
            // Increment the time played in milliseconds and store it into preferences.
            long millisecondIncrement = System.currentTimeMillis() - mTimeTracker;
            long newTime =
                    mScores.getLong(mDifficulty + mPuzzleNo + "_time", 0) + millisecondIncrement;
            editor.putLong(mDifficulty + mPuzzleNo + "_time", newTime);
        }
        editor.apply();
    }

    public void boardCompleted() {
        playSound(mCompletionSound, 1, 0);
        // This must run before the puzzle is marked COMPLETED below. recordTime skips puzzles
        // already marked COMPLETED, so the last session would otherwise be dropped.
        recordTime();

        // Disable entry into the board by overriding the OnClick listener for the board.
        HolokuBoard pb = findView(R.id.board_frame);
        // With the listener removed, the board no longer takes cell selections.
        pb.setOnClickListener(null);
        pb.setShowDividers(false);

        Date date;
        SharedPreferences.Editor editor = mScores.edit();
        SimpleDateFormat sdf;
        String key = mDifficulty + mPuzzleNo;

        // Mark the puzzle as completed.
        editor.putString(key, COMPLETED);

        // Store the date when completed.
        date = Calendar.getInstance().getTime();
        // Full month name, two-digit day and four-digit year, in the default locale.
        sdf = new SimpleDateFormat("MMMM dd, yyyy");
        editor.remove(key + "_values");
        editor.remove(key + "_hints");
        editor.putString(key + "_datecompleted", sdf.format(date));

        editor.apply();
        BackupManager bm = new BackupManager(this);
        bm.dataChanged();

        // Run a separate thread which finalizes the cells one at a time in a random order.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                List<Integer> cellNumbers = new ArrayList<>();
                for (int i = 0; i < 81; i++) {
                    cellNumbers.add(i + 1);
                }
                int pick;
                int cellNumber;
                int row;
                int col;
                // The delay drops by 10 ms after each cell until it falls below 15: 120, 110, ...
                // 20, then 10 ms from the twelfth cell on. That is about 770 ms for the first
                // eleven cells plus 700 ms for the other seventy.
                int wait = 120;
                Random rand = new Random(System.currentTimeMillis());

                for (int i = 1; i <= 81; i++) {
                    // Show the completion view part way through the animation.
                    if (i == 55) {
                        runOnUiThread(new CompletionRunnable());
                    }
                    // Each drawn number is removed from the list, so no cell is finalized twice
                    // and the order is random.
                    pick = rand.nextInt(cellNumbers.size());
                    cellNumber = cellNumbers.get(pick);
                    cellNumbers.remove(pick);
                    // Cells are numbered 1 to 81 and map to a row and column. Cell number 10 gives
                    // row 1, column 1, and cell number 9 gives row 0, column 0, so each of the 81
                    // cells is still hit exactly once.
                    row = (int)Math.floor((cellNumber - 1) / 9);
                    col = cellNumber % 9;
                    // Model changes are posted to the UI thread; this background thread only picks
                    // cells and sleeps.
                    runOnUiThread(new BoardRunnable(row, col));

                    try {
                        Thread.sleep(wait);
                        if (wait > 15) {
                            wait -= 10; // Speed up the animation as it goes along.
                        }
                    } catch (InterruptedException ie) {
                        Log.e(TAG, "Exception calling Thread.sleep().");
                    }
                }

            }
        });
        thread.start();
    }

    /**
     * Holds the Hint-Pad buttons and the Num-Pad buttons.
     */
    class ViewHolder {
        Button[] hintButtons = new Button[9];
        Button[] valueButtons = new Button[9];

        public ViewHolder() {}
    }

}
