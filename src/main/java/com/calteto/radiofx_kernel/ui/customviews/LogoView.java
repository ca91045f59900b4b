/*
 * Draws a round view in three layers on each onDraw: a white filled disc, a faint full ring around
 * it, and a stroked arc over that ring whose sweep is the stored progress angle. Every size comes
 * from the smaller side of the view, so the drawing stays circular and centred even when the view
 * is not square. The two setters only store their value and call invalidate, and onDraw reads that
 * state on the next draw.
 */
package com.calteto.radiofx_kernel.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round face the station logo sits on, inside a ring whose arc shows the progress angle
 * (0-360, drawn clockwise from the top). The face's diameter is LOGO_SIZE_PERCENTAGE of the width.
 */
public class LogoView extends View {
    public static final float LOGO_SIZE_PERCENTAGE = 0.8f;

    private final Paint mFacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRing = new RectF();
    private int mProgressAngle;

    public LogoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFacePaint.setColor(Color.WHITE);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setColor(0x33000000);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.DKGRAY);
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    public void setProgressAngle(int angle) {
        mProgressAngle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sizes are recomputed on every draw, so a resize needs no extra handling. For example, a
        // 200 by 300 view gives size 200, a face radius of 200*0.8/2 = 80 and a stroke of
        // (100-80)/2 = 10.
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float face = size * LOGO_SIZE_PERCENTAGE / 2;
        float stroke = (size / 2 - face) / 2;
        mTrackPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeWidth(stroke);
        // The stroke is centred on this radius, so with face 80 and stroke 10 the ring is centred
        // at 90 and covers 85 to 95. That leaves a 5 px gap around the face and a 5 px margin
        // inside the 100 px half-size.
        float ring = face + stroke;
        mRing.set(cx - ring, cy - ring, cx + ring, cy + ring);
        canvas.drawCircle(cx, cy, face, mFacePaint);
        canvas.drawOval(mRing, mTrackPaint);
        // A start of -90 puts the arc at twelve o'clock, and positive sweeps run clockwise.
        // Passing false for useCenter draws only the arc, not a filled wedge.
        canvas.drawArc(mRing, -90, mProgressAngle, false, mProgressPaint);
    }
}
