/*
 * Draws a grey full ring with a blue quarter arc from the top to the right, sized to the smaller
 * side of the view. The whole view turns around its center while spin is in effect.
 */
package com.zaltedor.antivirus.security.android.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/** A wheel: an open ring that turns from spin() until stopSpinning(). */
public class ProgressWheel extends View {
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheel = new RectF();

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.DKGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.rgb(0, 200, 255));
    }

    public void spin() {
        // With the pivot at half width and half height, the ring turns in place. It makes one turn
        // per second, repeating until cleared, at constant speed.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    public void stopSpinning() {
        // Removing the animation returns the view to its unrotated position.
        clearAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the smaller side. The path is inset by a full stroke, and since
        // the stroke is centered on the path, half of it stays as margin. For a 200×100 view:
        // stroke 10, half 40, oval (60, 10, 140, 90), and the ring's outer edge sits 5 px from the
        // top.
        float stroke = size / 10f;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        float half = size / 2f - stroke;
        wheel.set(getWidth() / 2f - half, getHeight() / 2f - half, getWidth() / 2f + half, getHeight() / 2f + half);
        canvas.drawArc(wheel, 0, 360, false, rimPaint);
        // Angles start at 3 o'clock and grow clockwise, so -90 with a sweep of 90 runs from 12 to
        // 3 o'clock.
        canvas.drawArc(wheel, -90, 90, false, barPaint);
    }
}
