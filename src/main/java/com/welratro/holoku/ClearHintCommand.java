/*
 * Clears all hints in one cell and can undo it, keeping its own copy of the hint flags from
 * before.
 */
package com.welratro.holoku;

public class ClearHintCommand extends BoardCommand {

    private boolean previousHints[] = new boolean[9];

    public ClearHintCommand(int row, int col, boolean previousHints[]) {
        this.row = row;
        this.col = col;
        this.previousHints = previousHints.clone();
    }

    @Override
    public void execute(HolokuBoardModel holokuBoardModel) {
        holokuBoardModel.clearHints(row, col);
    }

    @Override
    public void undo(HolokuBoardModel holokuBoardModel) {
        // Index i holds digit i+1, so each set flag calls toggleHint for that digit.
        for (int i = 0; i < previousHints.length; i++) {
            if (previousHints[i]) {
                holokuBoardModel.toggleHint(row, col, i + 1);
            }
        }
    }
}
