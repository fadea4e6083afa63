package it.daldelin.worker.ui.util.NotificationTimer;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Shrinks the view's height to nothing over the duration, then hides it and gives it back its
 * height, so it shows whole the next time it is made visible.
 */
public class CloseAnimation extends Animation {

    private final LinearLayout view;
    private final int startHeight;
    private final int layoutHeight;

    public CloseAnimation(LinearLayout view, int duration) {
        this.view = view;
        this.startHeight = view.getMeasuredHeight();
        this.layoutHeight = view.getLayoutParams().height;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (interpolatedTime >= 1f) {
            view.setVisibility(View.GONE);
            params.height = layoutHeight;
        } else {
            params.height = (int) (startHeight * (1f - interpolatedTime));
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
