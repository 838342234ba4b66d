/*
 * Shows a 9×9 grid of HolokuCell views as nine horizontal rows inside a vertical layout, with
 * lines marking the 3×3 boxes. HolokuBoardModel holds cell state: onClick writes selection and
 * highlights to the model, and the model reports each change back through onCellChanged, which
 * copies that state into the cell view. After layout, BoardGlobalLayoutListener sizes the cells
 * from the board width (portrait) or height (landscape), fits the text and computes the divider
 * positions. BoardPreDrawListener refreshes the landscape horizontal lines, and dispatchDraw
 * paints all dividers over the cells. The sound pool is released when the view leaves the window.
 */
package com.welratro.holoku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welratro.holoku.listeners.CellChangedListener;
import com.welratro.holoku.listeners.ModelChangedListener;
import com.welratro.holoku.util.VibratorUtils;
import com.welratro.holoku.util.ViewUtils;

public class HolokuBoard extends LinearLayout implements View.OnClickListener, ModelChangedListener,
        CellChangedListener {

    private final Paint mPaint = new Paint();
    private final HolokuBoardModel mBoardModel = new HolokuBoardModel();

    private final LayoutParams mRowParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    private final LayoutParams mCellParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    private final FrameLayout.LayoutParams mBoardParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Plays up to 6 streams at once on the system stream. It is released in onDetachedFromWindow.
     */
    private final SoundPool mSoundPool = new SoundPool(6, AudioManager.STREAM_SYSTEM, 0);
    /**
     * Sound id returned by SoundPool.load, passed to playSound on each accepted click.
     */
    private int mCellSelectedSound;

    private int mTextSize;
    /**
     * Side of one cell in pixels: the board's limiting dimension divided by 9 and rounded down.
     */
    private int mCellDim;

    /**
     * Pixel bounds of the first divider lines: the line after the third row (top/bottom) and the
     * line after the third column (left/right). The fields ending in 2 do the same after the sixth
     * row and column. All stay 0 until the first layout, which gives empty rectangles and so
     * nothing is drawn before then.
     */
    private int mTopEdge1;
    private int mBottomEdge1;
    private int mLeftEdge1;
    private int mRightEdge1;

    private int mTopEdge2;
    private int mBottomEdge2;
    private int mLeftEdge2;
    private int mRightEdge2;

    private int mTextColorLocked;
    private int mTextColor;
    private int mShadowColor;
    private boolean mShouldShowDividers;

    public HolokuBoard(Context context) {
        this(context, null);
    }

    public HolokuBoard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HolokuBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        mCellSelectedSound = mSoundPool.load(context, R.raw.cell_select_qat, 1);

        // The model calls back into onCellChanged, which keeps each cell view in step with the
        // model.
        mBoardModel.addOnCellChangedListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(new BoardGlobalLayoutListener());
        getViewTreeObserver().addOnPreDrawListener(new BoardPreDrawListener());
        mTextColor = getResources().getColor(R.color.gray160);
        mShadowColor = getResources().getColor(R.color.board_shadow);
        mTextColorLocked = getResources().getColor(R.color.darkest_gray);

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        mShouldShowDividers = true;

        // Children are indexed row first, then column, which getCell relies on.
        for (int row = 0; row < 9; row++) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int col = 0; col < 9; col++) {
                HolokuCell holokuCell = new HolokuCell(context);
                holokuCell.setRow(row);
                holokuCell.setColumn(col);

                holokuCell.setTypeface(App.Font.MEDIUM.typeface);
                // This is a placeholder size. onGlobalLayout replaces it with one fitted to the
                // cell size.
                holokuCell.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
                holokuCell.setTextColor(mTextColor);
                holokuCell.setBackgroundResource(R.drawable.cell_bg_unselected_hardedge);
                holokuCell.setGravity(Gravity.CENTER);
                holokuCell.setOnClickListener(this);

                // Row and column are read back from these tags in onClick.
                holokuCell.setTag(R.id.row, row);
                holokuCell.setTag(R.id.col, col);

                linearLayout.addView(holokuCell);
            }

            addView(linearLayout);
        }
    }

    @NonNull
    public HolokuBoardModel getModel() {
        return mBoardModel;
    }

    @NonNull
    public HolokuCell getCell(int row, int col) {
        return (HolokuCell) ((LinearLayout) getChildAt(row)).getChildAt(col);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the divider lines sit on top of the cells.
        super.dispatchDraw(canvas);

        if (mShouldShowDividers) {
            mPaint.setColor(mTextColor);

            // top line
            canvas.drawRect(0, mTopEdge1, canvas.getWidth(), mBottomEdge1, mPaint);

            // bottom line
            canvas.drawRect(0, mTopEdge2, canvas.getWidth(), mBottomEdge2, mPaint);

            // left line
            canvas.drawRect(mLeftEdge1, 0, mRightEdge1, canvas.getHeight(), mPaint);

            // right line
            canvas.drawRect(mLeftEdge2, 0, mRightEdge2, canvas.getHeight(), mPaint);

            canvas.save();
        }
    }

    /**
     * Grows the text size one pixel at a time from 2 until a line of the medium font
     * (metrics.bottom minus metrics.top) no longer fits the cell minus 4dp of padding on each
     * side. It then returns the last size that fit. If even size 2 is too tall, as in a very small
     * cell, the result is 1.
     */
    private int getIdealTextSize(int cellDimensionInPixels) {

        // text should have 4dp of padding around edges
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, getResources().getDisplayMetrics());

        int drawableDimens = cellDimensionInPixels - (2 * padding);

        int idealTextSize = 1;

        TextPaint textPaint = new TextPaint();
        textPaint.setTypeface(App.Font.MEDIUM.typeface);

        while (true) {
            idealTextSize++;
            textPaint.setTextSize(idealTextSize);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            if (metrics.bottom - metrics.top > drawableDimens) {
                return (idealTextSize - 1);
            }
        }
    }

    private class BoardGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        @Override
        public void onGlobalLayout() {
            int boardDimensionInPixels = ViewUtils.isLandscape() ? getHeight() : getWidth();
            // For example, a 1080 px wide portrait board gives 120 px cells. A 1000 px board gives
            // 111 px cells and a 999 px grid, so up to 8 px can be left over.
            mCellDim = (int) Math.floor(boardDimensionInPixels / 9d);
            mTextSize = getIdealTextSize(mCellDim);
            int dim = mCellDim * 9;

            // In landscape the board is as wide as the grid, and the rows share the full height by
            // weight. In portrait the rows have a fixed height, and the cells share the row width
            // by weight.
            if (ViewUtils.isLandscape()) {
                mBoardParams.width = dim;
                mBoardParams.height = LayoutParams.MATCH_PARENT;

                mRowParams.width = dim;
                mRowParams.height = 0;
                mRowParams.weight = 1f;

                mCellParams.width = mCellDim;
                mCellParams.height = LayoutParams.MATCH_PARENT;
                mCellParams.weight = 1F;
            } else {
                mBoardParams.width = LayoutParams.MATCH_PARENT;
                mBoardParams.height = dim;
                mRowParams.width = LayoutParams.MATCH_PARENT;
                mRowParams.height = mCellDim;
                mCellParams.width = 0;
                mCellParams.height = mCellDim;
                mCellParams.weight = 1F;
            }

            setLayoutParams(mBoardParams);

            for (int r = 0; r < 9; r++) {
                LinearLayout row = (LinearLayout) getChildAt(r);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setLayoutParams(mRowParams);

                for (int c = 0; c < 9; c++) {
                    HolokuCell cell = (HolokuCell) row.getChildAt(c);
                    cell.setLayoutParams(mCellParams);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                }
            }

            // These cells sit on either side of the box boundaries, and their edges locate the
            // vertical lines in portrait.
            HolokuCell topLeft1 = getCell(2, 2);
            HolokuCell bottomRight1 = getCell(3, 3);
            HolokuCell topLeft2 = getCell(2, 5);
            HolokuCell bottomRight2 = getCell(3, 6);

            if (ViewUtils.isLandscape()) {
                // In landscape the vertical lines are 1 px wide at multiples of the cell size, for
                // example 359 to 360 for 120 px cells. The horizontal lines are left to
                // BoardPreDrawListener.
                mLeftEdge1 = (mCellDim * 3) - 1;
                mLeftEdge2 = (mCellDim * 6) - 1;

                mRightEdge1 = mLeftEdge1 + 1;
                mRightEdge2 = mLeftEdge2 + 1;

                // The listener stays registered, recomputing on later layouts, until the cells
                // have reached their target size.
                if (topLeft1.getHeight() >= mCellParams.width) {
                    ViewUtils.removeGlobalLayoutListener(getViewTreeObserver(), this);
                }
            } else {
                // Each vertical line spans from one pixel inside the left cell's right edge to one
                // pixel past the right cell's left edge, so it covers the boundary between them.
                mLeftEdge1 = topLeft1.getRight() - 1;
                mLeftEdge2 = topLeft2.getRight() - 1;
                mRightEdge1 = bottomRight1.getLeft() + 1;
                mRightEdge2 = bottomRight2.getLeft() + 1;

                // Horizontal lines are 2 px thick and come from the fixed row heights, for example
                // 359 to 361 for 120 px cells.
                mTopEdge1 = (mCellDim * 3) - 1;
                mTopEdge2 = (mCellDim * 6) - 1;
                mBottomEdge1 = mTopEdge1 + 2;
                mBottomEdge2 = mTopEdge2 + 2;

                if (topLeft1.getWidth() >= mCellParams.height) {
                    ViewUtils.removeGlobalLayoutListener(getViewTreeObserver(), this);
                }
            }
        }
    }

    private class BoardPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

        @Override
        public boolean onPreDraw() {
            if (ViewUtils.isLandscape()) {
                // Landscape row heights come from weights, so the horizontal lines are taken from
                // actual row bottoms before every draw, and so follow each later layout.
                mTopEdge1 = ((View) getCell(2, 2).getParent()).getBottom() - 1;
                mTopEdge2 = ((View) getCell(5, 2).getParent()).getBottom() - 1;
                mBottomEdge1 = mTopEdge1 + 1;
                mBottomEdge2 = mTopEdge2 + 1;
            }

            // Portrait lines are fixed by onGlobalLayout, so this listener drops itself after its
            // first call. Returning true lets the draw go ahead.
            if (ViewUtils.isPortrait()) {
                getViewTreeObserver().removeOnPreDrawListener(this);
            }
            return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mSoundPool.release();
    }

    /**
     * Each state is checked first, so the model setters are only called for cells whose state
     * actually changes.
     */
    private void resetCells() {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 9; c++) {
                if (mBoardModel.isHighlighted(r, c)) {
                    mBoardModel.setHighlighted(r, c, false);
                }
                if (mBoardModel.isSelected(r, c)) {
                    mBoardModel.setSelected(r, c, false);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // change selection
        HolokuCell selectedCell = (HolokuCell) v;
        int row = (int) selectedCell.getTag(R.id.row);
        int col = (int) selectedCell.getTag(R.id.col);


        // Locked cells cannot be selected. Tapping one only gives a longer 30 ms vibration.
        if (!mBoardModel.isLocked(row, col)) {
            playSound(mCellSelectedSound, 0.3f, 0);
            VibratorUtils.vibrate(5);
            resetCells();
            // should implement this as a 'relatedCells' promote-to-entity list instead
            // of juggling these casts and mods
            int subGridRow = (int) (Math.floor((double) row / 3) * 3);
            // subGridRow and subGridCol are the first row and column of the tapped cell's 3×3 box:
            // 5 gives 3, and 8 gives 6.
            int subGridCol = (int) (Math.floor((double) col / 3) * 3);

            for (int r = 0; r < 9; r++) {
                for (int c = 0; c < 9; c++) {
                    boolean isSelectedRow = r == row;
                    boolean isSelectedCol = c == col;

                    // highlight rows, columns and the cell's sub-grid
                    boolean highlightCell = (!isSelectedRow && isSelectedCol)
                            || (isSelectedRow && !isSelectedCol)
                            || (!isSelectedRow && !isSelectedCol)
                            && (r >= subGridRow && r < subGridRow + 3)
                            && (c >= subGridCol && c < subGridCol + 3);

                    // Because && binds tighter than ||, highlightCell is true for other cells in
                    // the same column, other cells in the same row, and cells in the box outside
                    // that row and column. The tapped cell itself is highlighted below.
                    if (highlightCell && Preferences.highlightRelevantCells()) {
                        mBoardModel.setHighlighted(r, c, true);
                    }
                }
            }

            // finally, highlight selected cell
            if (Preferences.highlightRelevantCells()) {
                mBoardModel.setHighlighted(row, col, true);
            }
            // Selection is set whether or not highlighting is enabled in Preferences.
            mBoardModel.setSelected(row, col, true);
        }
        else {
            VibratorUtils.vibrate(30);
        }
    }

    public boolean isShowingDividers() {
        return mShouldShowDividers;
    }

    public void setShowDividers(boolean showDividers) {
        mShouldShowDividers = showDividers;
        // Dividers are drawn in dispatchDraw, so a redraw is enough to show or hide them.
        invalidate();
    }

    @Override
    public void onModelChanged() {
        // A model-wide change asks for a new layout pass of the whole board.
        requestLayout();
    }

    @Override
    public void onCellChanged(int row, int col) {
        // Every state flag is copied before the background is chosen, because
        // getBackgroundResourceFromState reads those flags.
        HolokuCell cell = getCell(row, col);

        cell.setSelected(mBoardModel.isSelected(row, col));
        cell.setHighlighted(mBoardModel.isHighlighted(row, col));
        cell.setLocked(mBoardModel.isLocked(row, col));
        cell.setValid(mBoardModel.isValid(row, col));
        cell.setHints(mBoardModel.getHints(row, col));
        cell.setConflicts(mBoardModel.getConflicts(row, col));
        cell.setFinalized(mBoardModel.isFinalized(row, col));
        cell.setBackgroundResource(cell.getBackgroundResourceFromState());

        int value = mBoardModel.getValue(row, col);
        // A value of 0 means the cell is empty, so no text is shown.
        cell.setValue(value > 0 ? String.valueOf(value) : "");
        cell.setTextColor(cell.isLocked() ? mTextColorLocked : mTextColor);

        // Finalized cells get gold text with a shadow, which takes precedence over invalid
        // marking. The other branches clear the shadow because the view keeps any shadow set by an
        // earlier call.
        if (cell.isFinalized()) {
            cell.setTextColor(Color.rgb(209, 162, 0));
            cell.setShadowLayer(0.6f, 1.0f, 1.0f, mShadowColor);
        } else if (Preferences.highlightInvalidCells()) {
            if (!cell.isValid()) {
                cell.setTextColor(Color.parseColor("#d7a4a4"));
                cell.setShadowLayer(0, 0, 0, 0);
            } else {
                cell.setTextColor(cell.isLocked() ? mTextColorLocked : mTextColor);
                cell.setShadowLayer(0, 0, 0, 0);
            }
        } else {
            cell.setTextColor(cell.isLocked() ? mTextColorLocked : mTextColor);
            cell.setShadowLayer(0, 0, 0, 0);
        }

        cell.invalidate();
    }

    /**
     * Plays at equal left and right volume with priority 1 and normal rate, only when sound
     * effects are on in Preferences.
     */
    private void playSound(int sound, float volume, int loop) {
        if (Preferences.soundEffectsEnabled()) {
            mSoundPool.play(sound, volume, volume, 1, loop, 1f);
        }
    }
}
