/*
 * Undoable edit on one board cell, applied by execute and reversed by undo.
 */
package com.welratro.holoku;

public abstract class BoardCommand {

    protected int row;
    protected int col;

    public abstract void execute(HolokuBoardModel holokuBoardModel);

    public abstract void undo(HolokuBoardModel holokuBoardModel);
}
