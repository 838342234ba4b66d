/*
 * Draws a rounded background with a number in the centre and, around the number, a progress
 * indicator for a value from 0 to 100. At 0 it shows an empty circle, from 1 to 99 a clockwise arc
 * from the top with a round cap, and at 100 a filled ring. setProgress turns the value into an
 * angle and radians that onDraw reads, and onSizeChanged derives every rectangle, radius and text
 * size, so the view needs a size before it draws anything useful. Most paints are static, built by
 * the first instance and shared by the rest, and ProgressAnimation steps the value and invalidates
 * on each frame.
 */
package com.welratro.holoku;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ProgressView extends View {

    /**
     * onDraw splits this into three cases: 0 gives the empty circle, 1 to 99 the arc, and exactly
     * 100 the ring.
     */
    private int mProgress = 0;
    /**
     * Printed in the centre whatever the progress is; setNumber does not redraw.
     */
    private int mNumber;

    private Paint text;

    /**
     * Each static paint is created by the first instance whose setup finds it null and is then
     * reused by every later instance, so its colours and shadow radii come from that first
     * context.
     */
    private static Paint background;
    private static Paint bgPressed;

    private static Paint ringFill;
    private static Paint ringStroke;

    private static Paint innerFill;
    private static Paint innerStroke;

    private static Paint progress;
    private static Paint progressCap;

    private Rect drawingRect;
    private RectF drawingRectF;
    private RectF innerRectF;

    /**
     * Geometry cached by onSizeChanged so that onDraw does no layout work; every value stays zero
     * until the first size change.
     */
    private float innerRectRadius;
    private float innerRectCenterX;
    private float innerRectCenterY;
    private float drawingRectRadius;
    private float drawRectCenterX;
    private float drawRectCenterY;
    private float actualTextHeight;
    private float progressAngle;
    private double radians;

    private Resources res;

    private static int BG_RADIUS;

    private static int PADDING;
    private static float INNER_SHADOW_RADIUS;
    private static float BG_SHADOW_RADIUS;
    private static float PROGRESS_CAP_RADIUS;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        res = context.getResources();

        drawingRect = new Rect();
        drawingRectF = new RectF();
        innerRectF = new RectF();

        // Statics overwritten by each new instance. With density 2, BG_RADIUS is 8 px, PADDING 16
        // px and PROGRESS_CAP_RADIUS 8 px. They are set before the paints, which read the shadow
        // radii.
        final float density = context.getResources().getDisplayMetrics().density;
        BG_RADIUS = (int) (4 * density);
        PADDING = (int) (8 * density);
        BG_SHADOW_RADIUS = 1.5f * density;
        INNER_SHADOW_RADIUS = 2.5f * density;
        PROGRESS_CAP_RADIUS = 4 * density;

        setupPaints();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * Derives the sweep angle and the cap's direction, but does not invalidate, so callers other
     * than the animation must redraw. For 25 the angle is 90 degrees and radians is toRadians(0) =
     * 0, which puts the cap to the right of the centre; subtracting 90 moves zero to the top,
     * where the arc starts.
     */
    public void setProgress(int progress) {
        mProgress = progress;

        progressAngle = 360 * (mProgress / 100f);
        radians = Math.toRadians(progressAngle - 90);

        // The black face is used only at exactly 100 and the light face otherwise.
        text.setTypeface(((mProgress == 100) ? App.Font.BLACK : App.Font.LIGHT).typeface);
    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    /**
     * The text paint must be built here because both setProgress and onSizeChanged use it.
     */
    private void setupPaints() {
        setupBackgroundPaint();
        setupInnerCirclePaint();
        setupTextPaint();
        setupProgressPaint();
        setupRingPaint();
    }

    private int getColor(int id) {
        return res.getColor(id);
    }

    private void setupBackgroundPaint() {
        if (background == null) {
            background = new Paint(Paint.ANTI_ALIAS_FLAG);
            background.setColor(getColor(R.color.dark_gray));
            // Takes BG_SHADOW_RADIUS as the constructor of the building instance set it just
            // before.
            background.setShadowLayer(BG_SHADOW_RADIUS, 0, 2, getColor(R.color.bg_shadow));
            background.setStyle(Paint.Style.FILL);
        }

        if (bgPressed == null) {
            bgPressed = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPressed.setColor(getColor(R.color.dark_blue));
            bgPressed.setStyle(Paint.Style.FILL);
            bgPressed.setAlpha(0);
        }
    }

    private void setupInnerCirclePaint() {
        if (innerFill == null) {
            innerFill = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerFill.setColor(getColor(R.color.white));
            innerFill.setShadowLayer(INNER_SHADOW_RADIUS, 0, 0, getColor(R.color.inner_circle_shadow));
            innerFill.setStyle(Paint.Style.FILL);
        }
        if (innerStroke == null) {
            innerStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            innerStroke.setColor(getColor(R.color.darkest_gray));
            innerStroke.setStrokeWidth(3);
            innerStroke.setStyle(Paint.Style.STROKE);
        }
    }

    private void setupTextPaint() {
        if (text == null) {
            // Unlike the others, this paint belongs to each instance, because onSizeChanged gives
            // each view its own text size and setProgress its own typeface.
            text = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            text.setTextAlign(Paint.Align.CENTER);
            text.setColor(getColor(R.color.darkest_gray));
            text.setTypeface(App.Font.LIGHT.typeface);
        }
    }

    private void setupProgressPaint() {
        if (progress == null) {
            progress = new Paint(Paint.ANTI_ALIAS_FLAG);
            progress.setColor(getColor(R.color.dark_blue));
            progress.setStyle(Paint.Style.STROKE);
            progress.setStrokeWidth(6);
            progress.setStrokeCap(Paint.Cap.ROUND);
        }

        if (progressCap == null) {
            progressCap = new Paint(Paint.ANTI_ALIAS_FLAG);
            progressCap.setColor(getColor(R.color.dark_blue));
            progressCap.setStyle(Paint.Style.FILL);
        }
    }

    private void setupRingPaint() {
        if (ringFill == null) {
            ringFill = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringFill.setColor(getColor(R.color.light_gold));
            ringFill.setStyle(Paint.Style.FILL);
        }
        if (ringStroke == null) {
            ringStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            ringStroke.setColor(getColor(R.color.dark_gold));
            ringStroke.setStrokeWidth(6);
            ringStroke.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Each call builds a new animation that starts from the progress held at this moment;
     * AccelerateInterpolator makes it start slowly and speed up.
     */
    public void animateToProgressLevel(int progressLevel, int duration) {
        ProgressAnimation animation = new ProgressAnimation(progressLevel);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateInterpolator());
        startAnimation(animation);
    }

    public void animateToProgressLevel(int progressLevel) {
        animateToProgressLevel(progressLevel, 1000);
    }

    public void animateBetweenProgressLevels(int initialLevel, int targetLevel) {
        // This must run before the animation is built, because ProgressAnimation reads mProgress
        // as its starting point when it is constructed.
        setProgress(initialLevel);
        animateToProgressLevel(targetLevel);
    }

    public void animateBetweenProgressLevels(int initialLevel, int targetLevel, int duration) {
        setProgress(initialLevel);
        animateToProgressLevel(targetLevel, duration);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        // The drawing area is inset by half the shadow radius on each side so the background
        // shadow stays inside the view, and then by PADDING again to get the square that the arc
        // and inner circle use.
        getDrawingRect(drawingRect);

        drawingRectF.set(drawingRect.left + BG_SHADOW_RADIUS/2, drawingRect.top + BG_SHADOW_RADIUS/2,
                drawingRect.right - BG_SHADOW_RADIUS/2, drawingRect.bottom - BG_SHADOW_RADIUS/2);

        innerRectF.set(drawingRectF.left + PADDING, drawingRectF.top + PADDING,
                drawingRectF.right - PADDING, drawingRectF.bottom - PADDING);

        // The radii are half the widths. At density 2 and a view 100 px wide, drawingRectF is 97
        // px wide and innerRectF is 65 px wide, which gives radii of 48.5 and 32.5.
        innerRectRadius = innerRectF.width() / 2;
        innerRectCenterX = innerRectF.centerX();
        innerRectCenterY = innerRectF.centerY();

        drawingRectRadius = drawingRectF.width() / 2;
        drawRectCenterX = drawingRectF.centerX();
        drawRectCenterY = drawingRectF.centerY();

        // A quarter of the height less the padding, so a view 200 px tall with PADDING 16 gets a
        // text size of 46.
        int textSize = (height - PADDING) / 4;
        text.setTextSize(textSize);

        Paint.FontMetrics metrics = text.getFontMetrics();
        // A third of the font's full top-to-bottom extent; onDraw adds it to the centre y to push
        // the baseline down so the digits sit roughly centred.
        actualTextHeight = Math.abs(metrics.bottom - metrics.top) / 3;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn first so that the circles, the arc and the text paint over it.
        canvas.drawRoundRect(drawingRectF, BG_RADIUS, BG_RADIUS, background);
        // The inner circle is skipped at 100, where the ring takes its place. drawRectCenter
        // matches the inner rectangle's centre because the insets are equal on every side.
        if (mProgress < 100) {
            canvas.drawCircle(drawRectCenterX, drawRectCenterY, innerRectRadius, innerFill);
            canvas.drawCircle(drawRectCenterX, drawRectCenterY, innerRectRadius, innerStroke);
        }

        if (mProgress > 0 && mProgress < 100)
            drawProgressRange(canvas);
        else if (mProgress == 100)
            drawProgressRing(canvas);

        // With centre alignment, drawText takes x as the middle of the text and y as its baseline,
        // so the baseline sits actualTextHeight below the centre.
        canvas.drawText(String.valueOf(mNumber), drawRectCenterX, drawRectCenterY + actualTextHeight, text);
    }

    private void drawProgressRing(Canvas canvas) {
        // drawingRectRadius minus PADDING equals innerRectRadius, so the ring covers the same
        // circle the inner disc would.
        canvas.drawCircle(innerRectCenterX, innerRectCenterY, drawingRectRadius - PADDING, ringFill);
        canvas.drawCircle(innerRectCenterX, innerRectCenterY, drawingRectRadius - PADDING, ringStroke);
    }

    private void drawProgressRange(Canvas canvas) {
        // Places the round cap at the arc's leading end, innerRectRadius out from the centre along
        // the current angle.
        float x = innerRectCenterX + (float) Math.cos(radians)*(innerRectRadius);
        float y = innerRectCenterY + (float) Math.sin(radians)*(innerRectRadius);
        // The sweep starts at -90, the top, and turns clockwise by progressAngle; useCenter false
        // draws an open arc rather than a wedge.
        canvas.drawArc(innerRectF, -90, progressAngle, false, progress);
        canvas.drawCircle(x, y, PROGRESS_CAP_RADIUS, progressCap);
    }

    /**
     * Field initialisers run before the constructor body, so startProgress holds mProgress at
     * construction time and deltaProgress holds the signed distance to the target.
     */
    private class ProgressAnimation extends Animation {

        private int startProgress = mProgress;
        private int deltaProgress;

        public ProgressAnimation(int newProgress) {
            deltaProgress = newProgress - startProgress;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Going from 20 to 80, an interpolatedTime of 0.5 gives 20 + (int)(60 * 0.5) = 50. The
            // int cast truncates toward zero, and at time 1 the target is reached exactly.
            // invalidate is needed because setProgress does not redraw.
            setProgress(startProgress + (int) (deltaProgress*interpolatedTime));
            invalidate();
        }
    }
}
