/*
 * Callback receiving the row and column of a changed cell.
 */
package com.welratro.holoku.listeners;

public interface CellChangedListener {

    void onCellChanged(int row, int column);

}
