/*
 * A TextView that shows one board cell: the TextView draws the placed value as its text, and this
 * class keeps its own copy of the cell's display state. getBackgroundResourceFromState turns that
 * state, together with the theme and highlighting preferences, into a drawable resource id. onDraw
 * lets the TextView draw first and then, if any candidates are set, draws them as a 3x3 grid of
 * small digits. When invalid-cell highlighting is enabled, candidates flagged in the conflicts
 * array are drawn in a reddish tint.
 */
package com.welratro.holoku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class HolokuCell extends TextView {
	private static final int hintColor = Color.rgb(160, 160, 160);
	private static final int conflictColor = Color.rgb(215, 164, 164);

	// States
	private Rect bounds;
	private boolean selected;
	private boolean highlighted;
	private boolean finalized;
	private boolean valid;
	private boolean locked;
	/**
	 * Nine candidate flags ordered by digit; slot 0 is drawn top-left and slot 8 bottom-right.
	 */
	private boolean[] hints;
	/**
	 * Parallel to hints: conflicts[i] tints candidate i + 1 when invalid-cell highlighting is on.
	 */
	private boolean[] conflicts;
	/**
	 * -1 until the first drawHints call measures the glyph height of "0"; after that the cached
	 * value is reused.
	 */
	private int hintHeight;
	private int hintPadding;
	private int row;
	private int col;

	/**
	 * One paint per candidate column; color is set per digit while drawing.
	 */
	private TextPaint[] paints;

	public HolokuCell(Context context) {
		super(context);
		hintHeight = -1;
		initCellState(context);
	}

	public HolokuCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		hintHeight = -1;
		initCellState(context);
	}

	public HolokuCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hintHeight = -1;
		initCellState(context);
	}

	/**
	 * Candidates are painted after the TextView content, so they appear on top of any text.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasHints()) {
			drawHints(canvas);
		}
	}

	/**
	 * Checks are made in priority order: finalized, then selected, then locked, then plain. The
	 * invalid variants are used only when highlightInvalidCells is on, and darkenLockedCells picks
	 * the locked art. For example, light theme, locked, not highlighted, invalid, highlighting on,
	 * darkening off gives cell_bg_invalid.
	 */
	public int getBackgroundResourceFromState() {
		if (Preferences.darkTheme()) {
			// Finalized wins over every other flag and uses the same drawable in both themes.
			if (finalized) {
				return R.drawable.cell_bg_finalized;
			}
			if (selected) {
				if (!valid && Preferences.highlightInvalidCells()) {
					return R.drawable.cell_bg_invalid_highlighted_overlapped_dark;
				} else {
					return R.drawable.cell_bg_highlighted_overlapped_dark;
				}
			} else if (locked) {
				if (highlighted) {
					if (!valid && Preferences.highlightInvalidCells()) {
						if (Preferences.darkenLockedCells()) {
							return R.drawable.cell_bg_invalid_highlighted_locked_dark;
						} else {
							return R.drawable.cell_bg_invalid_highlighted_dark;
						}
					} else {
						if (Preferences.darkenLockedCells()) {
							return R.drawable.cell_bg_highlighted_locked_dark;
						} else {
							return R.drawable.cell_bg_highlighted_dark;
						}
					}
				} else {
					if (!valid && Preferences.highlightInvalidCells()) {
						if (Preferences.darkenLockedCells()) {
							return R.drawable.cell_bg_invalid_locked_dark;
						} else {
							return R.drawable.cell_bg_invalid_dark;
						}
					} else {
						if (Preferences.darkenLockedCells()) {
							return R.drawable.cell_bg_locked_dark;
						} else {
							return R.drawable.cell_bg_unselected_hardedge_dark;
						}
					}
				}
			} else {
				if (highlighted) {
					if (!valid && Preferences.highlightInvalidCells()) {
						return R.drawable.cell_bg_invalid_highlighted_dark;
					} else {
						return R.drawable.cell_bg_highlighted_dark;
					}
				} else {
					if (!valid && Preferences.highlightInvalidCells()) {
						return R.drawable.cell_bg_invalid_dark;
					} else {
						return R.drawable.cell_bg_unselected_hardedge_dark;
					}
				}
			}
		} else {
			if (finalized) {
				return R.drawable.cell_bg_finalized;
			}
			if (selected) {
				if (!valid && Preferences.highlightInvalidCells()) {
					return R.drawable.cell_bg_invalid_highlighted_overlapped;
				} else {
					return R.drawable.cell_bg_highlighted_overlapped;
				}
			} else if (locked) {
				if (highlighted) {
					if (!valid && Preferences.highlightInvalidCells()) {
						if (Preferences.darkenLockedCells()) {
							return R.drawable.cell_bg_invalid_highlighted_locked;
						} else {
							return R.drawable.cell_bg_invalid_highlighted;
						}
					} else {
						if (Preferences.darkenLockedCells()) {
							return R.drawable.cell_bg_highlighted_locked;
						} else {
							return R.drawable.cell_bg_highlighted;
						}
					}
				} else {
					if (!valid && Preferences.highlightInvalidCells()) {
						if (Preferences.darkenLockedCells()) {
							return R.drawable.cell_bg_invalid_locked;
						} else {
							return R.drawable.cell_bg_invalid;
						}
					} else {
						if (Preferences.darkenLockedCells()) {
							return R.drawable.cell_bg_locked;
						} else {
							return R.drawable.cell_bg_unselected_hardedge;
						}
					}
				}
			} else {
				if (highlighted) {
					if (!valid && Preferences.highlightInvalidCells()) {
						return R.drawable.cell_bg_invalid_highlighted;
					} else {
						return R.drawable.cell_bg_highlighted;
					}
				} else {
					if (!valid && Preferences.highlightInvalidCells()) {
						return R.drawable.cell_bg_invalid;
					} else {
						return R.drawable.cell_bg_unselected_hardedge;
					}
				}
			}
		}
	}

	/**
	 * Subtracts the dp padding, converted to pixels, from both sides, then grows the size until
	 * the font ascent exceeds the space. For example, a 40px box with 4px of padding leaves 32px,
	 * and the result is the largest size whose ascent is at most 32.
	 */
	private int getIdealTextSize(int sizeToFitWithin, float padding) {
		// Calculate the actual size of the padding based on display metrics
		int size = sizeToFitWithin - ((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, padding, getResources().getDisplayMetrics())) * 2;

		TextPaint paint = new TextPaint();
		paint.setTypeface(App.Font.BOLD.typeface);
		// The loop increments before measuring, so the first size tried is 2.
		int textSize = 1; // minimum text size
		do {
			textSize++;
			paint.setTextSize(textSize);
		} while (Math.abs(paint.getFontMetrics().ascent) <= size);

		// Steps back to the last size that still fit.
		return --textSize;
	}

	/**
	 * Splits the cell into thirds and centers each digit horizontally in its column through the
	 * CENTER alignment.
	 */
	private void drawHints(Canvas canvas) {
		int boxDimension = (int) (getHeight() / 3.0);
		final int hintTextSize = getIdealTextSize(boxDimension, hintPadding);
		int hintIndex = 0;
		int[] leftOffsets = new int[3];
		int[] topOffsets = new int[3];
		final int width = getWidth();

		for (int colNdx = 0; colNdx < 3; colNdx++) {
			paints[colNdx].setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			paints[colNdx].setTypeface(App.Font.BOLD.typeface);
			paints[colNdx].setTextSize(hintTextSize);
			paints[colNdx].setColor(hintColor);
		}

		// The height is measured only once, using the size from the first draw, even if later
		// draws compute a different size.
		if (hintHeight < 0) {
			paints[0].getTextBounds("0", 0, 1, bounds);
			hintHeight = bounds.height();
		}

		int cellWidth = width / 3;
		int cellHalf = cellWidth / 2;
		// Vertical margin that centers a glyph of hintHeight in a third. For example, width 90
		// gives cellWidth 30 and centers at 15, 45 and 75; with hintHeight 10 the margin is 10,
		// and baselines fall at 20, 50 and 80.
		int cellBoundary = (cellWidth - hintHeight) / 2;

		// Calculate the left positions for each column
		leftOffsets[0] = cellHalf;
		// Vertical offsets below also use width, so they match the thirds of the height only when
		// the cell is square.
		leftOffsets[1] = cellWidth + cellHalf;
		leftOffsets[2] = (cellWidth * 2) + cellHalf;

		// Calculate the top positions for each row
		topOffsets[0] = cellWidth - cellBoundary;
		topOffsets[1] = ((cellWidth * 2) - cellBoundary);
		topOffsets[2] = ((cellWidth * 3) - cellBoundary);

		// Check each hint and draw where needed
		boolean highlightInvalidCells = Preferences.highlightInvalidCells();
		// hintIndex advances row-major, so digit 1 is top-left and 9 is bottom-right, whether or
		// not a digit is drawn.
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				if (hints[hintIndex]) {
					if (highlightInvalidCells) {
						// The color is reset for each drawn digit, so a conflict tint doesn't
						// carry over to the next digit drawn with the same paint.
						paints[col].setColor(conflicts[hintIndex] ? conflictColor : hintColor);
					}
					canvas.drawText(String.valueOf(hintIndex + 1), leftOffsets[col], topOffsets[row],
							paints[col]);
				}
				hintIndex++;
			}
		}
		canvas.save();
	}

	/**
	 * Shared by all three constructors; a new cell starts valid, unselected, unlocked and with no
	 * candidates.
	 */
	private void initCellState(Context context) {
		this.selected = false;
		this.highlighted = false;
		this.valid = true;
		this.hints = new boolean[9];
		this.conflicts = new boolean[9];
		this.bounds = new Rect();
		this.locked = false;
		super.setSoundEffectsEnabled(false);

		hintPadding = getResources().getInteger(R.integer.hintPadding);

		// Each column paint is a copy of this base, so changing one doesn't affect the others.
		TextPaint basePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paints = new TextPaint[3];
		paints[0] = new TextPaint(basePaint);
		paints[0].setTextAlign(Paint.Align.CENTER);
		paints[1] = new TextPaint(basePaint);
		paints[1].setTextAlign(Paint.Align.CENTER);
		paints[2] = new TextPaint(basePaint);
		paints[2].setTextAlign(Paint.Align.CENTER);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean isLocked() {
		return this.locked;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelected() {
		return this.selected;
	}

	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isHighlighted() {
		return this.highlighted;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return this.valid;
	}

	public void setFinalized(boolean finalized) {
		this.finalized = finalized;
	}

	public boolean isFinalized() {
		return this.finalized;
	}

	/**
	 * Keeps the array that was passed in; HolokuBoardModel.getHints returns a copy that is safe to
	 * store here.
	 */
	public void setHints(boolean[] hints) {
		this.hints = hints;
	}

	public boolean[] getHints() {
		return this.hints;
	}

	public boolean hasHints() {
		for (boolean hint : this.hints) {
			if (hint) {
				return true;
			}
		}
		return false;
	}

	public void setValue(String newValue) {
		this.setText(newValue);
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getRow() {
		return this.row;
	}

	public void setColumn(int col) {
		this.col = col;
	}

	public int getColumn() {
		return this.col;
	}

	/**
	 * Expected to hold nine entries, one per digit, because drawHints indexes it alongside hints.
	 */
	public void setConflicts(boolean[] newConflicts) {
		this.conflicts = newConflicts;
	}

	/**
	 * @return the conflicts
	 */
	public boolean[] getConflicts() {
		return conflicts;
	}

}
