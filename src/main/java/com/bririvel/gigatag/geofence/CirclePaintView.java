package com.bririvel.gigatag.geofence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bririvel.g_tag.R;

/**
 * Draws a circle with a semi-transparent orange surface and a marker
 * at its center.
 *
 */
public class CirclePaintView extends View {

    private float mRadius;
    private float mX;
    private float mY;
    private Paint mPaint;
    public static final String TAG = CirclePaintView.class.getSimpleName();

    public CirclePaintView(Context context , AttributeSet att) {
        super(context, att);
        // Get a paint brush with anti-aliasing set
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Returns the circle centre from the last draw, which is 0 before the first onDraw. It
     * replaces View.getX, so callers get this centre and not the view's position.
     */
    public float getX() {
        return mX;

    }

    public float getY() {
        return mY;
    }
    
    public float getRadius() {
    	return mRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Set the coordinate of circle center
        mX = canvas.getWidth()/2;
        mY = canvas.getHeight()/2;
        // The integer division happens before conversion to float. For example, a width of 1079
        // gives centre x 539 and radius 269.
        mRadius = canvas.getWidth()/4;
        // Draw the circular border
        mPaint.setColor(getResources().getColor(R.color.orange));
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mX, mY, mRadius, mPaint);

        // Fill the circular surface
        mPaint.setColor(getResources().getColor(R.color.semi_transparent_orange));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(2);
        canvas.drawCircle(mX, mY, mRadius, mPaint);
        
        // Draw Marker on top of circle
        mPaint.setColor(getResources().getColor(R.color.orange));
        // The marker radius is a fixed 15 pixels whatever the view size.
        canvas.drawCircle(mX, mY, 15, mPaint);
        

        // Invalidating from inside onDraw schedules another draw, so the view keeps redrawing
        // while it is shown.
        invalidate();
    }
}
