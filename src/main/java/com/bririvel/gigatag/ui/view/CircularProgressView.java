/*
 * Draws a progress ring whose look is read once from XML attributes in the three-argument
 * constructor, which the other two constructors reach with null attributes and style 0. onDraw
 * reuses the three paints and mBounds on every frame: first the full ring, then the finished arc
 * over it, then the optional centred percentage. setProgress is the only runtime mutator, and its
 * invalidate call triggers the redraw.
 */
package com.bririvel.gigatag.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.bririvel.g_tag.R;

/**
 * Ring-shaped progress indicator: a ring in the unfinished colour with an arc of
 * 360 * progress / max degrees in the finished colour, starting at the given angle, and the
 * progress in percent in its centre when a text size is set. Styled through the GtagProgress
 * attributes.
 */
public class CircularProgressView extends View {

    private final Paint mUnfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by each onDraw, so no rectangle is allocated per frame.
     */
    private final RectF mBounds = new RectF();

    private int mProgress;
    private int mMax;
    /**
     * Start of the finished arc in degrees. Canvas measures angles clockwise from three o'clock,
     * so the default -90 starts at twelve o'clock.
     */
    private float mAngle;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GtagProgress, defStyleAttr, 0);
        try {
            mProgress = a.getInt(R.styleable.GtagProgress_gtag_progress, 0);
            mMax = a.getInt(R.styleable.GtagProgress_gtag_max, 100);
            mAngle = a.getFloat(R.styleable.GtagProgress_gtag_angle, -90f);
            // The default stroke is 4 dp in pixels, for example 12 px at density 3.
            float strokeWidth = a.getDimension(R.styleable.GtagProgress_gtag_stroke_width,
                    4 * getResources().getDisplayMetrics().density);
            mUnfinishedPaint.setColor(a.getColor(R.styleable.GtagProgress_gtag_unfinished_color,
                    getResources().getColor(R.color.gray_unfinish_progress)));
            mFinishedPaint.setColor(a.getColor(R.styleable.GtagProgress_gtag_finished_color,
                    getResources().getColor(R.color.green_finish_progress)));
            // The default size of 0 makes onDraw skip the percentage text entirely.
            mTextPaint.setTextSize(a.getDimension(R.styleable.GtagProgress_gtag_text_size, 0));
            mTextPaint.setColor(a.getColor(R.styleable.GtagProgress_gtag_text_color, mFinishedPaint.getColor()));
            mUnfinishedPaint.setStyle(Paint.Style.STROKE);
            mUnfinishedPaint.setStrokeWidth(strokeWidth);
            mFinishedPaint.setStyle(Paint.Style.STROKE);
            mFinishedPaint.setStrokeWidth(strokeWidth);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading an attribute
            // throws.
            a.recycle();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * The value is kept within 0 and max.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the bounds are inset by half its width; without
        // this, the outer half of the ring would be clipped at the view edge.
        float inset = mUnfinishedPaint.getStrokeWidth() / 2;
        mBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(mBounds, 0, 360, false, mUnfinishedPaint);
        if (mMax > 0) {
            // The sweep is proportional to progress: 25 of 100 gives 90 degrees. The mMax check
            // avoids a division by zero.
            canvas.drawArc(mBounds, mAngle, 360f * mProgress / mMax, false, mFinishedPaint);
        }
        if (mTextPaint.getTextSize() > 0 && mMax > 0) {
            // ascent is negative, so subtracting the mean of descent and ascent moves the baseline
            // down until the glyphs are vertically centred.
            float y = mBounds.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            // Integer division truncates, so a progress of 1 of 3 shows 33%.
            canvas.drawText(100 * mProgress / mMax + "%", mBounds.centerX(), y, mTextPaint);
        }
    }
}
