/*
 * Tests HolokuBoardModel directly on Easy puzzle 1. It checks how clashes are marked valid or
 * invalid, and how placing a digit strips peer candidates when the automatic-removal preference is
 * on. It also checks the completion percentage, and that the value, hint and clear-hint commands
 * undo and redo.
 */
package com.welratro.holoku;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HolokuBoardModelTest {

    /**
     * JUnit makes a new instance for each test, so each test starts from a freshly loaded pattern.
     */
    private final HolokuBoardModel model = new HolokuBoardModel();

    @Before
    public void setUp() {
        model.setPattern(HolokuBoardActivityTest.PATTERN);
    }

    /**
     * Digit d sets index d - 1, so hints(2, 5) sets indexes 1 and 4.
     */
    private static boolean[] hints(int... digits) {
        boolean[] hints = new boolean[9];
        for (int digit : digits) {
            hints[digit - 1] = true;
        }
        return hints;
    }

    @Test
    public void aClashMarksBothCellsInvalidAndAChangeOrClearRevalidates() {
        // (0, 0) sees the given 8 in its row, the 6 in its column and the 5 in its box.
        model.insertValue(0, 0, "8");
        assertFalse(model.isValid(0, 0));
        assertFalse(model.isValid(0, 1));
        // (1, 0) holds the given 6, which does not clash with an 8.
        assertTrue(model.isValid(1, 0));

        // A 6 clashes with the given 6 at (1, 0) instead.
        model.insertValue(0, 0, "6");
        assertTrue("the 8 no longer clashes", model.isValid(0, 1));
        assertFalse(model.isValid(1, 0));

        model.insertValue(0, 0, "0");
        assertTrue(model.isValid(1, 0));
        assertTrue(model.isValid(0, 0));
    }

    @Test
    public void automaticRemovalStripsThePeersCandidatesAndUndoBringsThemBack() {
        Preferences.putBoolean(Preferences.REMOVE_CANDIDATES_AUTO, true);
        // (0, 4) shares the row with (0, 0), (8, 0) the column and (2, 0) the box.
        model.setHints(0, 4, hints(2, 9));
        model.setHints(8, 0, hints(9));
        model.setHints(2, 0, hints(1, 9));
        // The target cell's own candidates are cleared as well when the digit goes in.
        model.setHints(0, 0, hints(4, 9));

        ValueCommand command = new ValueCommand(0, 0, "9");
        command.execute(model);
        assertArrayEquals(hints(2), model.getHints(0, 4));
        assertFalse(model.hasHints(8, 0));
        assertArrayEquals(hints(1), model.getHints(2, 0));
        assertFalse(model.hasHints(0, 0));

        // Undo restores the cleared digit and each peer's earlier candidates.
        command.undo(model);
        assertEquals(0, model.getValue(0, 0));
        assertArrayEquals(hints(2, 9), model.getHints(0, 4));
        assertArrayEquals(hints(9), model.getHints(8, 0));
        assertArrayEquals(hints(4, 9), model.getHints(0, 0));
    }

    @Test
    public void withoutAutomaticRemovalOrOnAClashThePeersKeepTheirCandidates() {
        model.setHints(0, 4, hints(9));
        model.insertValue(0, 0, "9");
        assertTrue(model.hasHints(0, 4));

        Preferences.putBoolean(Preferences.REMOVE_CANDIDATES_AUTO, true);
        // The 8 clashes with the given 8 at (0, 1), so no candidates are removed even with the
        // preference on.
        model.setHints(0, 4, hints(8));
        model.insertValue(0, 0, "8");
        assertTrue(model.hasHints(0, 4));
    }

    @Test
    public void completionPercentageCountsFilledEmptyCellsRoundedUp() {
        // The pattern has 41 empty cells, so one filled cell gives about 2.4, shown as "3";
        // replacing its digit keeps the same count.
        assertEquals("0", model.getCompletionPercentage());
        model.insertValue(0, 0, "9");
        assertEquals("3", model.getCompletionPercentage());
        model.insertValue(0, 0, "4");
        assertEquals("3", model.getCompletionPercentage());
        model.insertValue(0, 0, "0");
        assertEquals("0", model.getCompletionPercentage());
    }

    @Test
    public void hintAndClearCommandsUndoAndRedoOnTheirOwnCell() {
        HintCommand hint = new HintCommand(0, 4, 3);
        hint.execute(model);
        assertArrayEquals(hints(3), model.getHints(0, 4));
        hint.undo(model);
        assertFalse(model.hasHints(0, 4));

        model.setHints(0, 4, hints(2, 5));
        // The command is given the current candidates so that undo can put them back.
        ClearHintCommand clear = new ClearHintCommand(0, 4, model.getHints(0, 4));
        clear.execute(model);
        assertFalse(model.hasHints(0, 4));
        clear.undo(model);
        assertArrayEquals(hints(2, 5), model.getHints(0, 4));

        // Redone while another cell holding a digit is selected.
        model.insertValue(0, 0, "9");
        model.setSelected(0, 0, true);
        // The command acts on its own cell (0, 4), not on the selected cell, whose digit stays.
        clear.execute(model);
        assertFalse(model.hasHints(0, 4));
        assertEquals(9, model.getValue(0, 0));
    }
}
