/*
 * Stand-in for glomadrian's VelocimeterView (not served here): a gauge that draws a dial and a
 * needle at the value given to setValue, moving the needle there smoothly when asked to animate.
 */
package com.github.glomadrian.velocimeterlibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VelocimeterView extends View {
    private static final int MAX = 100;
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint dialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dial = new RectF();
    private ValueAnimator animator;
    private float shownValue;

    /**
     * Colours are fixed here, the range is fixed at 0 to 100, and attrs goes only to View, so
     * attributes set in layout XML change nothing in this stub, unlike the library, whose view
     * reads its own styling and maximum from them.
     */
    public VelocimeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dialPaint.setStyle(Paint.Style.STROKE);
        dialPaint.setColor(Color.DKGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.rgb(0, 200, 255));
        needlePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setValue(int value, boolean animate) {
        int target = Math.max(0, Math.min(MAX, value));
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            shownValue = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(shownValue, target);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        dialPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        needlePaint.setStrokeWidth(stroke / 3f);
        textPaint.setTextSize(size / 6f);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        dial.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = SWEEP_ANGLE * shownValue / MAX;
        canvas.drawArc(dial, START_ANGLE, SWEEP_ANGLE, false, dialPaint);
        canvas.drawArc(dial, START_ANGLE, sweep, false, progressPaint);
        double angle = Math.toRadians(START_ANGLE + sweep);
        float needle = radius * 0.8f;
        canvas.drawLine(cx, cy, cx + (float) (needle * Math.cos(angle)),
                cy + (float) (needle * Math.sin(angle)), needlePaint);
        canvas.drawText(String.valueOf(Math.round(shownValue)), cx, cy + radius * 0.6f, textPaint);
    }
}
