/*
 * Holds the state of a 9x9 number-placement board: a grid of Cell objects with values, candidate
 * hints, selection, highlight, lock, finalized and validity flags, plus counters used to report
 * progress. A puzzle is loaded with setPattern; values then come in through insertValue, which
 * updates the progress count, rechecks conflicts among the row, column and 3x3 box peers, and can
 * strip matching candidates from peers. Each mutator announces its change to one of three listener
 * lists, which are kept free of duplicates: whole-model changes, single-cell changes, and board
 * completion. Out-of-range negative coordinates are treated as "no cell" and ignored by most
 * setters.
 */
package com.welratro.holoku;

import com.welratro.holoku.listeners.BoardCompletedListener;
import com.welratro.holoku.listeners.CellChangedListener;
import com.welratro.holoku.listeners.ModelChangedListener;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class HolokuBoardModel implements Serializable {
	private static final long serialVersionUID = 2672214427423848842L;

	/**
	 * Per-cell state; hints[d - 1] records whether digit d is marked as a candidate, and value 0
	 * means the cell is empty.
	 */
	public static class Cell implements Serializable {
		private static final long serialVersionUID = 3493039058047902767L;
		private boolean selected;
		private boolean highlighted;
		private boolean finalized;
		private boolean valid;
		private boolean locked;
		private int value;
		/**
		 * Always nine slots, one per digit 1 to 9.
		 */
		private boolean[] hints;

		public Cell() {
			selected = false;
			highlighted = false;
			finalized = false;
			valid = true;
			locked = false;
			value = 0;
			hints = new boolean[9];
			for (int hintNdx = 0; hintNdx < 9; hintNdx++) {
				hints[hintNdx] = false;
			}
		}

		public void reset() {
			finalized = false;
			locked = false;
			highlighted = false;
			selected = false;
			valid = true;
			value = 0;
			hints = new boolean[9];
		}

		public boolean isSelected() {
			return this.selected;
		}

		public boolean isHighlighted() {
			return this.highlighted;
		}

		public boolean isValid() {
			return this.valid;
		}

		public boolean isLocked() {
			return this.locked;
		}

		public int getValue() {
			return this.value;
		}

		public boolean hasHints() {
			for (int ndx = 0; ndx < 9; ndx++) {
				if (hints[ndx]) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * The last string passed to setPattern, kept unchanged so it can be returned by getPattern.
	 */
	private String pattern;
	private Cell[][] cells;
	/**
	 * -1 in either coordinate means no cell is selected; several methods test for this before
	 * touching the grid.
	 */
	private int selRow = -1;
	private int selCol = -1;

	/**
	 * Number of cells that were empty in the loaded pattern; this is the denominator of
	 * getCompletionPercentage.
	 */
	private int initialEmptyCells = 0;
	/**
	 * Net count of cells the player has turned from empty to filled, maintained only by
	 * insertValue.
	 */
	private int filledCells = 0;

	private List<ModelChangedListener> modelListeners;
	private List<CellChangedListener> cellListeners;
	private List<BoardCompletedListener> completedListeners;

	public HolokuBoardModel() {
		cells = new Cell[9][9];
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				cells[row][col] = new Cell();
			}
		}

		// Initialize our listener sets
		modelListeners = new ArrayList<ModelChangedListener>();
		cellListeners = new ArrayList<CellChangedListener>();
		completedListeners = new ArrayList<BoardCompletedListener>();
	}

	/**
	 * Reads the first 81 characters in row-major order, so a shorter string makes charAt throw.
	 * Each character minus '0' becomes the cell value, and any character above '0' locks its cell
	 * as a given clue.
	 */
	public void setPattern(String newPattern) {
		initialEmptyCells = 0;
		int charCount = 0;
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				char c = newPattern.charAt(charCount++);
				cells[row][col].value = (c - '0');

				// prefilled cells will be locked
				if (c > '0') {
					// 0 is supposed to be ignored as an empty cell
					cells[row][col].locked = true;
				} else {
					initialEmptyCells++;
				}
			}
		}

		pattern = newPattern;
		notifyModelChangedListeners();
	}

	public String getPattern() {
		return pattern;
	}

	/**
	 * Only one cell carries the selected flag at a time: the previously recorded cell is cleared
	 * before the new one is set. The new coordinates are stored even when select is false.
	 */
	public void setSelected(int row, int column, boolean select) {
		if (selRow >= 0 && selCol >= 0) {
			cells[selRow][selCol].selected = false;
		}

		cells[row][column].selected = select;
		selRow = row;
		selCol = column;
		notifyCellChangedListeners(row, column);
	}

	/**
	 * False both when nothing is selected and when the selected cell is empty (value 0).
	 */
	public boolean selectedCellHasValue() {
		if (selRow > -1 && selCol > -1 && cells[selRow][selCol].value > 0) {
			return true;
		}

		return false;
	}

	public boolean isSelected(int row, int column) {
		return cells[row][column].selected;
	}

	public void setHighlighted(int row, int column, boolean highlighted) {
		if (row < 0 || column < 0) {
			return;
		}
		cells[row][column].highlighted = highlighted;
		notifyCellChangedListeners(row, column);
	}

	public boolean isHighlighted(int row, int column) {
		return cells[row][column].highlighted;
	}

	public void setValid(int row, int column, boolean valid) {
		if (row < 0 || column < 0) {
			return;
		}
		cells[row][column].valid = valid;
		notifyCellChangedListeners(row, column);
	}

	public boolean isValid(int row, int column) {
		return cells[row][column].valid;
	}

	public void setLocked(int row, int column, boolean locked) {
		if (row < 0 || column < 0) {
			return;
		}
		cells[row][column].locked = locked;
		notifyCellChangedListeners(row, column);
	}

	public int getSelectedRow() {
		return selRow;
	}

	public int getSelectedColumn() {
		return selCol;
	}

	public void lockAll() {
		for (int row = 0; row < 9; row++) {
			for (int column = 0; column < 9; column++) {
				cells[row][column].locked = true;
			}
		}
		notifyModelChangedListeners();
	}

	public boolean isLocked(int row, int column) {
		return cells[row][column].locked;
	}

	public boolean isFinalized(int row, int column) {
		return cells[row][column].finalized;
	}

	public void setFinalized(int row, int column, boolean finalized) {
		if (row < 0 || column < 0) {
			return;
		}
		cells[row][column].finalized = finalized;
		cells[row][column].locked = true;
		notifyCellChangedListeners(row, column);
	}

	/**
	 * Skips locked cells without notifying anyone; unlike insertValue, it does no conflict
	 * checking and leaves the progress count unchanged. A non-numeric string makes
	 * Integer.parseInt throw.
	 */
	public void setValue(int row, int column, String value) {
		if (row < 0 || column < 0) {
			return;
		}
		if (!cells[row][column].isLocked()) {
			cells[row][column].value = Integer.parseInt(value);
			notifyCellChangedListeners(row, column);
		}
	}

	public int getValue(int row, int column) {
		if (row < 0 || column < 0) {
			return 0;
		}

		return cells[row][column].value;
	}

	/**
	 * hint is a digit from 1 to 9 and maps to slot hint - 1; calling this with no selected cell
	 * does nothing.
	 */
	public void toggleHint(int hint) {
		if (selRow < 0 || selCol < 0) {
			return;
		}
		cells[selRow][selCol].hints[hint - 1] = !cells[selRow][selCol].hints[hint - 1];
		notifyCellChangedListeners(selRow, selCol);
	}

	public void toggleHint(int row, int column, int hint) {
		if (row < 0 || column < 0) {
			return;
		}
		cells[row][column].hints[hint - 1] = !cells[row][column].hints[hint - 1];
		notifyCellChangedListeners(row, column);
	}

	/**
	 * Stores the caller's array itself rather than a copy, so later changes to that array show up
	 * in the cell.
	 */
	public void setHints(int row, int column, boolean[] hints) {
		if (row < 0 || column < 0) {
			return;
		}
		cells[row][column].hints = hints;
		notifyCellChangedListeners(row, column);
	}

	/**
	 * Returns a copy, so callers can't change a cell's hints through the result.
	 */
	public boolean[] getHints(int row, int column) {
		return cells[row][column].hints.clone();
	}

	public boolean hasSelectedCell() {
		return selRow >= 0 && selCol >= 0;
	}

	public void clearHints(int row, int column) {
		if (row < 0 || column < 0) {
			return;
		}
		for (int ndx = 0; ndx < 9; ndx++) {
			cells[row][column].hints[ndx] = false;
			notifyCellChangedListeners(row, column);
		}
	}

	public boolean hasHints(int row, int column) {
		boolean[] hints = getHints(row, column);
		for (boolean hint : hints) {
			if (hint) {
				return true;
			}
		}

		return false;
	}

	public void resetHints() {
		resetHints(selRow, selCol);
	}

	/**
	 * Clears all nine candidates without notifying listeners; insertValue calls it and then relies
	 * on its own later notifications.
	 */
	public void resetHints(int row, int column) {
		if (row < 0 || column < 0) {
			return;
		}
		for (int ndx = 0; ndx < 9; ndx++) {
			cells[row][column].hints[ndx] = false;
		}
	}

	/**
	 * Counts every cell on the board holding number; for example, a 4 placed in all nine boxes
	 * gives 9 instances and returns true.
	 */
	public boolean numberIsUsedUp(int number) {
		int instances = 0;
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (cells[row][col].value == number) {
					instances++;
				}
			}
		}

		return instances >= 9;
	}

	/**
	 * The contains check keeps each listener registered at most once, so it is notified only once
	 * per change.
	 */
	public synchronized void addOnModelChangedListener(ModelChangedListener listener) {
		if (!modelListeners.contains(listener)) {
			modelListeners.add(listener);
		}
	}

	public synchronized void removeOnModelChangedListener(ModelChangedListener listener) {
		modelListeners.remove(listener);
	}

	public synchronized void addOnCellChangedListener(CellChangedListener listener) {
		if (!cellListeners.contains(listener)) {
			cellListeners.add(listener);
		}
	}

	public synchronized void removeOnCellChangedListener(CellChangedListener listener) {
		cellListeners.remove(listener);
	}

	public synchronized void addOnBoardCompletedListener(BoardCompletedListener listener) {
		if (!completedListeners.contains(listener)) {
			completedListeners.add(listener);
		}
	}

	public synchronized void removeOnBoardCompletedListener(BoardCompletedListener listener) {
		completedListeners.remove(listener);
	}

	/**
	 * Listeners are called in the order they were added.
	 */
	public void notifyModelChangedListeners() {
		for (ModelChangedListener listener : modelListeners) {
			listener.onModelChanged();
		}
	}

	public void notifyCellChangedListeners(int row, int col) {
		for (CellChangedListener listener : cellListeners) {
			listener.onCellChanged(row, col);
		}
	}

	public void notifyBoardCompletedListeners() {
		for (BoardCompletedListener listener : completedListeners) {
			listener.boardCompleted();
		}
	}

	public Cell getCell(int row, int column) {
		return cells[row][column];
	}

	public int getSelectedCellValue() {
		if (selRow >= 0 && selCol >= 0) {
			return cells[selRow][selCol].value;
		}

		return 0;
	}

	/**
	 * Returns one flag per digit, where conflicts[d - 1] is true if d appears in another cell of
	 * the same row, the same column or the same 3x3 box. The cell itself is excluded because it is
	 * both inRow and inColumn.
	 */
	public boolean[] getConflicts(int row, int column) {
		boolean[] conflicts = new boolean[9];

		// Calculate the grid box of the tapped cell
		int topMostRow = (int) Math.floor(row / 3.0) * 3;
		// For example, at row 4, column 7: floor(4/3)*3 = 3 and floor(7/3)*3 = 6, so the box spans
		// rows 3 to 5 and columns 6 to 8.
		int leftMostColumn = (int) Math.floor(column / 3.0) * 3;

		// Check all cells on the grid and find any conflicts
		for (int rowNdx = 0; rowNdx < 9; rowNdx++) {
			for (int colNdx = 0; colNdx < 9; colNdx++) {
				boolean inRow = rowNdx == row;
				boolean inColumn = colNdx == column;
				// Box cells that share the target's row or column are already caught by inRow or
				// inColumn, so inBox covers only the remaining four box cells.
				boolean inBox = !inRow && !inColumn && (rowNdx >= topMostRow && rowNdx < (topMostRow + 3))
						&& (colNdx >= leftMostColumn && colNdx < (leftMostColumn + 3));
				if ((inRow && !inColumn) || (!inRow && inColumn) || (inBox)) {
					int cellVal = cells[rowNdx][colNdx].value;
					if (cellVal > 0) {
						conflicts[cellVal - 1] = true;
					}
				}
			}
		}

		return conflicts;
	}

	/**
	 * Returns every cell to its blank state, clears the selection and zeroes both progress
	 * counters, then fires one model-changed event rather than 81 cell events.
	 */
	public void resetBoard() {
		for (int rowNdx = 0; rowNdx < 9; rowNdx++) {
			for (int colNdx = 0; colNdx < 9; colNdx++) {
				getCell(rowNdx, colNdx).reset();
			}
		}

		selRow = selCol = -1;
		initialEmptyCells = filledCells = 0;
		notifyModelChangedListeners();
	}

	/**
	 * Rounds up and formats with the default locale; for example, 17 filled of 45 initially empty
	 * gives 37.77..., which becomes "38".
	 */
	public String getCompletionPercentage() {
		NumberFormat format = NumberFormat.getNumberInstance();
		return format.format(Math.ceil(((double) filledCells / (double) initialEmptyCells) * 100));
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				sb.append(String.valueOf(getValue(row, col)) + " ");
			}
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * Complete means every cell is non-zero and still marked valid; a full grid with any conflict
	 * returns false.
	 */
	public boolean boardIsCompleted() {
		for (int row = 0; row < 9; row++) {
			for (int col = 0; col < 9; col++) {
				if (cells[row][col].value == 0 || !isValid(row, col)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Uses the current selection; if there is none, the overload below returns early.
	 */
	public void insertValue(String value) {
		insertValue(selRow, selCol, value);
	}

	/**
	 * Returns null when the coordinates are negative; otherwise returns the candidate removals it
	 * carried out, which is empty when none were made. The lock flag is not checked here.
	 */
	public List<HintCommand> insertValue(int row, int column, String value) {
		if (row < 0 || column < 0) {
			return null;
		}

		List<HintCommand> removedHints = new ArrayList<HintCommand>();

		// Kept to revalidate peers that were flagged only because they matched the value being
		// replaced.
		int previousValue = cells[row][column].value;
		int newValue = Integer.parseInt(value);

		// Track the progress the user has made toward solving the puzzle.
		if (previousValue == 0 && previousValue != newValue) {
			filledCells++;
		} else if (previousValue != 0 && newValue == 0) {
			filledCells--;
		}

		// Tell the cell to display the new value
		cells[row][column].value = newValue;

		// Reset the hints
		resetHints(row, column);

		// Calculate the grid box of the tapped cell
		int topMostRow = (int) Math.floor(row / 3.0) * 3;
		int leftMostColumn = (int) Math.floor(column / 3.0) * 3;

		// Check all cells on the grid and find any conflicts
		boolean valid = true;
		// Visits every peer in the cell's row, column and box; the target cell itself is excluded.
		for (int rowNdx = 0; rowNdx < 9; rowNdx++) {
			for (int colNdx = 0; colNdx < 9; colNdx++) {
				boolean inRow = rowNdx == row;
				boolean inColumn = colNdx == column;
				boolean inBox = !inRow && !inColumn
						&& (rowNdx >= topMostRow && rowNdx < (topMostRow + 3))
						&& (colNdx >= leftMostColumn && colNdx < (leftMostColumn + 3));
				if ((inRow && !inColumn) || (!inRow && inColumn) || (inBox)) {
					// A peer value of 0 never reaches the equality test, so entering 0 to clear a
					// cell can't mark empty peers as invalid.
					int oldVal = cells[rowNdx][colNdx].value;

					// The new value is a conflict if it appears anywhere else on the grid.
					if (oldVal < 1) {
						// Just need to update the cell state since that hint can't be valid anymore.
						if (cells[rowNdx][colNdx].hasHints()) {
							// Empty peers with candidates are redrawn so their candidate display
							// can reflect the new value.
							notifyCellChangedListeners(rowNdx, colNdx);
						}
					} else if (oldVal == newValue) {
						// A duplicate makes both cells invalid: the peer now, and the target
						// through setValid at the end.
						valid = false;
						setValid(rowNdx, colNdx, false);
					} else if (!isValid(rowNdx, colNdx) && oldVal == previousValue) {
						// A peer flagged earlier because it duplicated the old value is rechecked
						// against its own peers. It becomes valid again only if no other cell
						// still shares its digit.
						boolean[] conflicts = getConflicts(rowNdx, colNdx);
						setValid(rowNdx, colNdx, !conflicts[oldVal - 1]);
					}
				}
			}
		}

		// Candidates are removed only when the new value caused no conflict and the preference is
		// on.
		if (valid && Preferences.removeCandidatesAutomatically()) {
			// Set any candidates to false and update the listeners
			for (int rowNdx = 0; rowNdx < 9; rowNdx++) {
				for (int colNdx = 0; colNdx < 9; colNdx++) {
					boolean inRow = rowNdx == row;
					boolean inColumn = colNdx == column;
					boolean inBox = !inRow && !inColumn && (rowNdx >= topMostRow && rowNdx < (topMostRow + 3))
							&& (colNdx >= leftMostColumn && colNdx < (leftMostColumn + 3));
					if ((inRow && !inColumn) || (!inRow && inColumn) || (inBox)) {
						if (newValue > 0 && getHints(rowNdx, colNdx)[newValue - 1]) {
							// Each removal is a HintCommand run against this model and collected
							// into the returned list.
							HintCommand removeHintCmd = new HintCommand(rowNdx, colNdx, newValue);
							removeHintCmd.execute(this);
							removedHints.add(removeHintCmd);
						}
					}
				}
			}
		}

		// We have implicitly validated the value
		setValid(row, column, valid);

		// Checked after every insertion, so listeners are notified again on each insert while the
		// board stays complete.
		if (boardIsCompleted()) {
			notifyBoardCompletedListeners();
		}

		return removedHints;
	}
}
