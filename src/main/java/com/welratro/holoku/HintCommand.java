/*
 * Keeps a cell's position, in the row and col fields it sets on BoardCommand, and one candidate
 * digit, which both directions pass to toggleHint.
 */
package com.welratro.holoku;

/**
 * Toggles one candidate of a cell; undoing toggles it back.
 */
public class HintCommand extends BoardCommand {

    private final int hint;

    public HintCommand(int row, int col, int hint) {
        this.row = row;
        this.col = col;
        this.hint = hint;
    }

    @Override
    public void execute(HolokuBoardModel holokuBoardModel) {
        holokuBoardModel.toggleHint(row, col, hint);
    }

    @Override
    public void undo(HolokuBoardModel holokuBoardModel) {
        // A second toggle of the same candidate restores the earlier state, so no prior state is
        // saved.
        holokuBoardModel.toggleHint(row, col, hint);
    }
}
