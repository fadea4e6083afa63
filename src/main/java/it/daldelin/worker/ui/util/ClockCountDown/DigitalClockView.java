/*
 * Draws a time string such as 01:59:30 with DFont segments, centred in the view, and animates each
 * change. setTime keeps the previous string and runs a ValueAnimator whose value, morph, onDraw
 * uses as alpha. Segments lit in both strings stay opaque, new segments fade in and dropped
 * segments fade out. The view's size follows the font and the string length, so a change of font
 * or length requests a new layout.
 */
package it.daldelin.worker.ui.util.ClockCountDown;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import it.daldelin.worker.ui.util.ClockCountDown.font.DFont;

/**
 * Shows a time such as "01:59:30" in seven-segment digits, centred. When the time changes, the
 * segments that go off fade out while the new ones fade in, over the morphing duration.
 */
public class DigitalClockView extends View {

    public static final int DEFAULT_MORPHING_DURATION = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DFont font = new DFont(100, 8);
    private int morphingDuration = DEFAULT_MORPHING_DURATION;
    private String time = "";
    private String previousTime = "";
    /**
     * Progress of the current change, from 0 (old segments) to 1 (new segments).
     */
    private float morph = 1f;
    private ValueAnimator animator;

    public DigitalClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setFont(DFont font) {
        this.font = font;
        requestLayout();
        invalidate();
    }

    /**
     * Only affects animations started by later setTime calls.
     */
    public void setMorphingDuration(int morphingDuration) {
        this.morphingDuration = morphingDuration;
    }

    public boolean isMorphingAnimationRunning() {
        return animator != null && animator.isRunning();
    }

    public void setTime(String newTime) {
        // An unchanged string neither restarts the animation nor redraws the view.
        if (newTime.equals(time)) {
            return;
        }
        previousTime = time;
        time = newTime;
        setContentDescription(newTime);
        // A change of length (the first time set) only needs a new measure.
        if (previousTime.length() != time.length()) {
            requestLayout();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(morphingDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                morph = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Reset before start so that the first frame does not show the new segments at full alpha.
        morph = 0f;
        animator.start();
    }

    private int textWidth() {
        int width = 0;
        for (int i = 0; i < time.length(); i++) {
            // Each character adds its own width plus a gap of a tenth of the font height, by
            // integer division. With a height of 95 the gap is 9, so eight characters add 72.
            width += font.getWidth(time.charAt(i)) + font.getHeight() / 10;
        }
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = textWidth() + getPaddingLeft() + getPaddingRight();
        int height = font.getHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops frame updates from invalidating a view that is no longer attached.
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the text in the space between the paddings. When the text is wider than that
        // space, the offset is clamped to 0 and drawing starts at the left padding.
        float x = getPaddingLeft() + Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - textWidth()) / 2);
        float y = getPaddingTop();
        for (int i = 0; i < time.length(); i++) {
            char c = time.charAt(i);
            if (c == ':') {
                paint.setAlpha(255);
                font.drawColon(canvas, paint, x, y);
            } else {
                int now = font.getSegments(c);
                // Past the end of the previous string no segment was on, so every segment fades
                // in. This is also the case the first time a string is set, when the previous one
                // is empty.
                int before = i < previousTime.length() ? font.getSegments(previousTime.charAt(i)) : 0;
                for (int s = 0; s < DFont.SEGMENTS; s++) {
                    boolean on = (now & (1 << s)) != 0;
                    boolean wasOn = (before & (1 << s)) != 0;
                    if (on || wasOn) {
                        // With morph at 0.4, a segment lit only in the new digit is drawn at alpha
                        // 102, and one lit only in the old digit at 153.
                        float alpha = on && wasOn ? 1f : on ? morph : 1f - morph;
                        paint.setAlpha((int) (255 * alpha));
                        font.drawSegment(canvas, paint, s, x, y);
                    }
                }
            }
            x += font.getWidth(c) + font.getHeight() / 10;
        }
    }
}
