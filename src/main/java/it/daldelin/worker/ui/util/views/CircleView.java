/*
 * Draws a filled circle and a pie wedge over it, whose sweep follows the progress value that an
 * ObjectAnimator moves linearly from 0 to 1. The animator is replaced on each animate call and
 * cancelled when the view leaves its window.
 */
package it.daldelin.worker.ui.util.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import it.daldelin.worker.R;

/**
 * Circular countdown: after animate(totalMillis) an arc fills the circle clockwise from the top,
 * and the circle is full when the time is over.
 */
public class CircleView extends View {

    /**
     * backgroundPaint fills the whole circle with grigio500, and arcPaint draws the elapsed share
     * on top with colorAccent.
     */
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so that onDraw allocates nothing.
     */
    private final RectF bounds = new RectF();
    private float progress;
    private ObjectAnimator animator;

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.grigio500));
        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * A new call cancels the running animation and restarts from an empty circle. ObjectAnimator
     * finds setProgress through the name "progress", so renaming the setter breaks it. Example:
     * animate(30000) fills a quarter of the circle after 7.5 s.
     */
    public void animate(int totalMillis) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(this, "progress", 0f, 1f);
        animator.setDuration(totalMillis);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * Share of the circle filled, from 0 to 1; set by the animator.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps the animator from calling setProgress once the view has left the window.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The circle fits inside the padding; a view that isn't square draws an oval.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawOval(bounds, backgroundPaint);
        // -90 degrees is the top, and the sweep is 360 × progress, so 0.25 draws a quarter
        // clockwise. useCenter true fills a wedge instead of stroking an arc.
        canvas.drawArc(bounds, -90, 360 * progress, true, arcPaint);
    }
}
