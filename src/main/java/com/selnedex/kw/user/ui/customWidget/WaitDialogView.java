package com.selnedex.kw.user.ui.customWidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Please wait" indicator of the wait dialog: a white arc on a dark disc that turns between
 * startWait() and stopWait(). It only advances while it is being drawn.
 */
public class WaitDialogView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mArcRect = new RectF();
    private boolean mWaiting;
    private int mAngle;

    public WaitDialogView(Context context) {
        super(context);
    }

    public WaitDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Safe to call again while already waiting.
     */
    public void startWait() {
        mWaiting = true;
        invalidate();
    }

    public void stopWait() {
        mWaiting = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gives 48dp
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        canvas.drawCircle(cx, cy, radius, mPaint);

        float stroke = radius / 5;
        float arcRadius = radius - stroke * 1.5f;
        mArcRect.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        canvas.drawArc(mArcRect, mAngle, 270, false, mPaint);

        if (mWaiting) {
            mAngle = (mAngle + 12) % 360;
            postInvalidateDelayed(30);
        }
    }
}
