/*
 * An undoable command that writes a value into one board cell, saving the old value, the old hints
 * and the hint commands the write triggers, so that undo can restore them all.
 */
package com.welratro.holoku;

import java.util.List;

public class ValueCommand extends BoardCommand {
    
    int prevValue;
    boolean[] prevHints;
    String newValue;
    List<HintCommand> toggledHints;

    public ValueCommand(int row, int col, String value) {
        this.row = row;
        this.col = col;
        this.newValue = value;
    }

    @Override
    public void execute(HolokuBoardModel model) {
        prevValue = model.getValue(row, col);
        prevHints = model.getHints(row, col);
        toggledHints = model.insertValue(row, col, newValue);
        model.clearHints(row, col);
        model.notifyCellChangedListeners(row, col);
    }

    @Override
    public void undo(HolokuBoardModel model) {
        // The value is restored before the hints, and then each hint toggle caused by the write is
        // reversed.
        model.insertValue(row, col, String.valueOf(prevValue));
        model.setHints(row, col, prevHints);

        if (toggledHints != null) {
            for (HintCommand command : toggledHints) {
                command.undo(model);
            }
        }
        model.notifyCellChangedListeners(row, col);
    }
}
