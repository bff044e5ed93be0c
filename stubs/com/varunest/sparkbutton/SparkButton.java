// Stand-in for SparkButton (com.varunest.sparkbutton), which no served registry has: an icon button that
// plays a short burst animation (a ring growing from primary to secondary colour while the icon swells).
package com.varunest.sparkbutton;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

public class SparkButton extends View {
    int activeImage;
    int inactiveImage;
    int imageSize;
    int primaryColor;
    int secondaryColor;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float fraction = 0f;

    public SparkButton(Context context) {
        super(context);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void playAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(700);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float scale = 1f;
        if (isAnimating()) {
            float maxRadius = Math.min(cx, cy);
            ringPaint.setColor((Integer) new ArgbEvaluator().evaluate(fraction, primaryColor, secondaryColor));
            ringPaint.setAlpha((int) (255 * (1f - fraction)));
            ringPaint.setStrokeWidth(maxRadius * 0.2f * (1f - fraction) + 1f);
            canvas.drawCircle(cx, cy, maxRadius * fraction, ringPaint);
            scale = 1f + 0.3f * (float) Math.sin(Math.PI * fraction);
        }
        // The active icon shows only while the burst runs; the library's SparkButton instead keeps
        // a checked state, toggled on click, that picks the icon.
        Drawable icon = ContextCompat.getDrawable(getContext(), isAnimating() ? activeImage : inactiveImage);
        if (icon != null) {
            int half = (int) (imageSize * scale / 2);
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            icon.draw(canvas);
        }
    }
}
