package ca.rentatia.taskableandroid.android;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller that multiplies the duration passed to {@link #startScroll} by a given duration scale.
 */
public class DurationScaledScroller extends Scroller {
    /**
     * A scale of 1 keeps the duration unchanged.
     */
    private double durationScale = 1;

    public DurationScaledScroller(Context context, Interpolator scrollInterpolator) {
        super(context, scrollInterpolator);
    }

    public void setDurationScale(double newScale) {
        durationScale = newScale;
    }

    @Override public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // For example, 250 ms at scale 2.0 gives 500 ms. The product is truncated to int, so 250
        // at 0.333 gives 83, not 83.25.
        super.startScroll(startX,startY,dx,dy, (int)(duration * durationScale));
    }
}
