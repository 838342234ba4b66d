/*
 * Drives the puzzle screen through Robolectric on Easy puzzle 1, using the same taps and keys a
 * player would. open builds the activity from an intent with difficulty, puzzle number and
 * pattern. The test then works through the HolokuBoard view and its model. Results are read from
 * the model, from cell backgrounds, from the SCORES preferences and from the drawn pixels. open
 * and solve are static, so other tests can reach a board or a solved puzzle.
 */
package com.welratro.holoku;

import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HolokuBoardActivityTest {

    /** Easy puzzle 1, as the main screen sends it, and its solution. */
    static final String PATTERN = "083700060675009820042300705700000102064070009300002506830050207007000658001067904";
    /**
     * Digit i of SOLUTION belongs to the same cell as digit i of PATTERN, row i / 9 and column i %
     * 9; zeros in PATTERN are the 41 cells the player fills.
     */
    static final String SOLUTION = "983725461675149823142386795759638142264571389318492576836954217497213658521867934";

    private ActivityController<HolokuBoardActivity> controller;
    private HolokuBoardActivity activity;
    private HolokuBoard board;
    private HolokuBoardModel model;

    static ActivityController<HolokuBoardActivity> open(String puzzleNo, String pattern) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HolokuBoardActivity.class)
                .putExtra("difficulty", "01").putExtra("puzzleNo", puzzleNo).putExtra("pattern", pattern);
        ActivityController<HolokuBoardActivity> controller =
                Robolectric.buildActivity(HolokuBoardActivity.class, intent).setup();
        // Runs the main-looper work that the activity posts during setup, so the board is ready
        // when open returns.
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    private void open() {
        controller = open("000001", PATTERN);
        activity = controller.get();
        board = activity.findViewById(R.id.board_frame);
        model = board.getModel();
    }

    private void enter(int row, int col, int digit) {
        board.getCell(row, col).performClick();
        press(activity, "button", digit);
    }

    private void press(String pad, int digit) {
        press(activity, pad, digit);
    }

    /** Taps a num-pad ("button") or hint-pad ("hint") key. */
    private static void press(HolokuBoardActivity activity, String pad, int digit) {
        // Key ids are looked up by name, pad plus digit, so ("hint", 2) finds R.id.hint2.
        activity.findViewById(activity.getResources().getIdentifier(pad + digit, "id", activity.getPackageName()))
                .performClick();
    }

    private SharedPreferences scores() {
        // Progress is stored under a key of difficulty plus puzzle number, so "01000001" for this
        // puzzle, and under that key plus suffixes such as _pct, _values, _hints and _time.
        return activity.getSharedPreferences("SCORES", 0);
    }

    /** Fills every empty cell with the solution, the cell (8, 7) last. */
    static void solve(HolokuBoardActivity activity) {
        HolokuBoard board = activity.findViewById(R.id.board_frame);
        for (int i = 0; i < 81; i++) {
            if (PATTERN.charAt(i) == '0') {
                // For example, i = 10 selects cell (1, 1).
                board.getCell(i / 9, i % 9).performClick();
                press(activity, "button", SOLUTION.charAt(i) - '0');
            }
        }
    }

    @Test
    public void tappingACellSelectsItAndHighlightsItsPeers() {
        open();
        // Index 1 of the pattern is the given 8, which cannot be selected.
        board.getCell(0, 1).performClick();
        assertFalse("a given is not selected", model.hasSelectedCell());

        board.getCell(3, 4).performClick();
        assertTrue(model.isSelected(3, 4));
        // (3, 8) shares the row, (0, 4) the column and (5, 5) the box spanning rows 3 to 5 and
        // columns 3 to 5; (2, 2) and (6, 6) share none of them.
        assertTrue(model.isHighlighted(3, 8) && model.isHighlighted(0, 4) && model.isHighlighted(5, 5));
        assertFalse(model.isHighlighted(2, 2) || model.isHighlighted(6, 6));
        assertEquals(R.drawable.cell_bg_highlighted_overlapped, board.getCell(3, 4).getBackgroundResourceFromState());
        // (3, 0) is the given 7 in the selected row, so it is both highlighted and locked.
        assertEquals(R.drawable.cell_bg_highlighted_locked, board.getCell(3, 0).getBackgroundResourceFromState());
    }

    @Test
    public void thePadAndTheKeysEnterAndClearDigits() {
        open();
        enter(0, 0, 9);
        assertEquals("9", board.getCell(0, 0).getText().toString());
        // Pressing the digit a cell already holds clears it.
        press("button", 9);
        assertEquals(0, model.getValue(0, 0));

        activity.onKeyUp(KeyEvent.KEYCODE_4, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_4));
        assertEquals(4, model.getValue(0, 0));
        activity.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals(0, model.getValue(0, 0));
    }

    @Test
    public void aClashingDigitShowsInvalidUntilItIsCleared() {
        open();
        enter(0, 0, 8);
        assertFalse(model.isValid(0, 0));
        assertFalse("the given 8 in the same row", model.isValid(0, 1));
        // The given 8 in the same row is marked invalid too, while staying locked.
        assertEquals(R.drawable.cell_bg_invalid_highlighted_locked, board.getCell(0, 1).getBackgroundResourceFromState());

        press("button", 8);
        assertTrue(model.isValid(0, 1));
    }

    @Test
    public void theHintPadTogglesCandidatesAndClearsThemThenTheValue() {
        open();
        // (0, 4) is empty in the pattern.
        board.getCell(0, 4).performClick();
        press("hint", 2);
        press("hint", 5);
        press("hint", 9);
        // The second tap on 9 removes it again, leaving 2 and 5, at array indexes 1 and 4.
        press("hint", 9);
        assertArrayEquals(new boolean[]{false, true, false, false, true, false, false, false, false},
                board.getCell(0, 4).getHints());
        assertTrue(activity.findViewById(R.id.hint2).isSelected());

        // With candidates present, the clear key removes only them; with a digit and no candidates
        // it clears the digit.
        activity.findViewById(R.id.hintClear).performClick();
        assertFalse(model.hasHints(0, 4));

        press("button", 2);
        assertFalse("no candidates while the cell holds a digit", activity.findViewById(R.id.hint1).isEnabled());
        activity.findViewById(R.id.hintClear).performClick();
        assertEquals(0, model.getValue(0, 4));
    }

    @Test
    public void aDigitPlacedNineTimesDarkensOnThePadAndTheTimerRuns() {
        open();
        // The pattern already holds eight 7s, so this one is the ninth; it has only six 6s.
        enter(5, 7, 7);
        assertTrue(activity.findViewById(R.id.button7).isSelected());
        assertFalse(activity.findViewById(R.id.button6).isSelected());

        // Advances the looper clock so the timer's posted ticks run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView timer = activity.findViewById(R.id.timer_text);
        assertTrue(timer.getText().toString().matches("00:00:0\\d"));

        // Too low for its text, the timer stops and clears; high enough again, it runs on.
        int height = timer.getHeight();
        // Shrinking the timer to one pixel high stops it; restoring the height and advancing one
        // second starts it again.
        timer.layout(0, 0, timer.getWidth(), 1);
        assertEquals("", timer.getText().toString());
        timer.layout(0, 0, timer.getWidth(), height);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(timer.getText().toString().matches("00:00:0\\d"));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheBoxLinesLieOnTheRowBorders() {
        open();
        Bitmap picture = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(picture));
        int line = activity.getResources().getColor(R.color.gray160);
        // Sampled halfway across column 0, on the last pixel row inside the row views that hold
        // rows 2 and 5, where the box borders fall.
        int x = board.getCell(0, 0).getWidth() / 2;
        assertEquals(line, picture.getPixel(x, ((View) board.getCell(2, 0).getParent()).getBottom() - 1));
        assertEquals(line, picture.getPixel(x, ((View) board.getCell(5, 0).getParent()).getBottom() - 1));
    }

    @Test
    public void undoAndRedoFromTheActionBar() {
        open();
        View undo = activity.findViewById(R.id.undo);
        // The undo control starts disabled with an empty history.
        assertFalse(undo.isEnabled());
        enter(0, 0, 9);
        board.getCell(0, 4).performClick();
        press("hint", 2);
        // Lets the action bar refresh so the undo item's enabled state is current.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.undo).isEnabled());

        // Undo runs newest first: the hint, then, through the menu item, the digit.
        activity.findViewById(R.id.undo).performClick();
        assertFalse(model.hasHints(0, 4));
        shadowOf(activity).clickMenuItem(R.id.undo);
        assertEquals(0, model.getValue(0, 0));
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.undo).isEnabled());

        // Redo brings back the most recently undone command, the 9.
        activity.findViewById(R.id.redo).performClick();
        assertEquals(9, model.getValue(0, 0));
    }

    @Test
    public void resetBringsBackTheGivensAndClearsTheStatus() {
        open();
        enter(0, 0, 9);
        // Pausing writes the puzzle status.
        controller.pause().resume();
        assertEquals("IN PROGRESS", scores().getString("01000001", null));

        shadowOf(activity).clickMenuItem(R.id.reset);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The reset waits for confirmation in an alert.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, model.getValue(0, 0));
        assertEquals(8, model.getValue(0, 1));
        assertTrue(model.isLocked(0, 1));
        // After the reset the status is an empty string, not a missing key.
        assertEquals("", scores().getString("01000001", null));
    }

    @Test
    public void leavingTheBoardSavesItAndReopeningRestoresIt() {
        open();
        enter(0, 0, 9);
        board.getCell(0, 4).performClick();
        press("hint", 2);
        press("hint", 5);
        controller.pause().stop().destroy();

        SharedPreferences scores = scores();
        assertEquals("IN PROGRESS", scores.getString("01000001", null));
        // One of 41 empty cells is about 2.4 percent, stored as "3".
        assertEquals("3", scores.getString("01000001_pct", null));
        String values = scores.getString("01000001_values", "");
        assertEquals(81, values.length());
        // Only player entries are stored: 81 characters, 0 for givens and empty cells.
        assertEquals("9" + new String(new char[80]).replace('\0', '0'), values);
        String hints = scores.getString("01000001_hints", "");
        assertEquals(729, hints.length());
        // Nine characters per cell, 729 in all; cell (0, 4) is cell 4, characters 36 to 44, and
        // each set candidate appears as its own digit.
        assertEquals("020050000", hints.substring(4 * 9, 5 * 9));
        assertTrue(scores.contains("01000001_time"));
        // Saving also tells the backup manager that data changed.
        assertTrue(shadowOf(new BackupManager(activity)).isDataChanged());
        assertEquals(HolokuBackupAgent.class.getName(), activity.getApplicationInfo().backupAgentName);

        open();
        assertEquals(9, model.getValue(0, 0));
        assertTrue(model.isLocked(0, 1));
        assertArrayEquals(new boolean[]{false, true, false, false, true, false, false, false, false},
                model.getHints(0, 4));
    }

    @Test
    public void theLastRightDigitCompletesThePuzzle() throws InterruptedException {
        open();
        solve(activity);
        // The sound pool is a private field, so it is read by reflection.
        SoundPool sounds = ReflectionHelpers.getField(activity, "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.board_completed_sound));
        // The cells are finalized one by one from a background thread.
        int finalized = 0;
        // Waits at most 100 rounds of 50 ms, about five seconds, running the main looper each
        // round.
        for (int wait = 0; wait < 100 && finalized < 81; wait++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            finalized = 0;
            for (int i = 0; i < 81; i++) {
                finalized += model.isFinalized(i / 9, i % 9) ? 1 : 0;
            }
        }
        assertEquals(81, finalized);
        assertEquals(R.drawable.cell_bg_finalized, board.getCell(0, 0).getBackgroundResourceFromState());
        assertEquals("COMPLETED", scores().getString("01000001", null));
        assertFalse(scores().getString("01000001_datecompleted", "").isEmpty());
        assertTrue(scores().contains("01000001_time"));

        ViewGroup container = activity.findViewById(R.id.container);
        // The last child of the container is the completion overlay; tapping it closes the board.
        View overlay = container.getChildAt(container.getChildCount() - 1);
        overlay.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theActionBarLeadsToTheOtherScreens() {
        open();
        // items[i] must open screens[i]; home leads back to the puzzle pager.
        int[] items = {android.R.id.home, R.id.preferences, R.id.statistics, R.id.about};
        Class<?>[] screens = {PagerActivity.class, PreferencesActivity.class, StatisticsActivity.class,
                AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
