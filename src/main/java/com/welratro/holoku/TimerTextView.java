/*
 * A text view that shows a running timer through a TimeRunner and blanks itself when its height
 * cannot fit the text. start replaces any running timer. onSizeChanged re-centres the glyphs
 * vertically and pauses or resumes the current runner depending on the space available.
 */
package com.welratro.holoku;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;

public class TimerTextView extends HolokuTextView {

    private TimeRunner runner;
    /**
     * Padding from the layout, kept so that each resize adjusts from the same base instead of
     * piling up; the context-only constructor leaves both at zero.
     */
    private int paddingTop;
    private int paddingBottom;
    private boolean enabled;

    private Rect rect = new Rect();

    public TimerTextView(Context context) {
        super(context);
        enabled = true;
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        enabled = true;
        paddingTop = getPaddingTop();
        paddingBottom = getPaddingBottom();
    }

    /**
     * The old runner is always cancelled, even when the new one is refused for lack of space.
     */
    public void start(long startTime, long elapsedTime) {
        if (runner != null) {
            runner.cancel();
        }

        if (!enabled) {
            Log.e("TimerTextView", "Cannot start timer; not enough space to display text.");
            return;
        }

        runner = new TimeRunner(this, startTime, elapsedTime);
        runner.start();
    }

    public void stop() {
        if (runner != null) {
            runner.cancel();
            // A stopped timer is not started again by a later resize.
            runner = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        TextPaint paint = getPaint();
        paint.getTextBounds(getText().toString(), 0, getText().length(), rect);

        final int availableHeight = h - paddingTop - paddingBottom;
        final int baseline = (int) Math.floor(Math.abs(paint.getFontMetrics().ascent));
        // Half the gap between the font ascent and the text's own height. An ascent of 40 with
        // glyphs 30 px tall gives diff 5, which moves 5 px of padding from the top to the bottom.
        int diff = (baseline - rect.height()) / 2;

        setPadding(getPaddingLeft(), paddingTop - diff, getPaddingRight(), paddingBottom + diff);

        // The check uses the height inside the original padding; when the text fits, an existing
        // runner starts again.
        enabled = availableHeight >= rect.height();
        if (!enabled) {
            if (runner != null) {
                runner.cancel();
            }
            setText("");
        } else {
            if (runner != null) {
                runner.start();
            }
        }
    }
}
