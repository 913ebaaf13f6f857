package ca.rentatia.taskableandroid.android;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

public class TaskListPager extends ViewPager {

	private boolean swipeLocked;
	// reference to the scroller DurationScaledScroller
	private DurationScaledScroller scroller = null;
	
	public TaskListPager(Context context) {
		super(context);
		initScroller();
	}

	public TaskListPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	private void initScroller() {
        swipeLocked = false;
        
        // retrieve private (but accessible) smooth-scroller from its parent class ViewPager.java
        try {
            // The fields are looked up by the names "mScroller" and "sInterpolator", and
            // "sInterpolator" is read as a static field. If either lookup fails, the error is
            // logged and scroller stays null.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            this.scroller = new DurationScaledScroller(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, this.scroller);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getMessage());
        }
	}
	
	public void lockSwiping() {
		this.swipeLocked = true;
	}
	
	public void unlockSwiping() {
		this.swipeLocked = false;
	}
	
	/**
	 * Swipe lock blocks both interception and the pager's own handling, so child views still
	 * receive the touches.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) { 
		if (!swipeLocked) {
			return super.onTouchEvent(ev);
		} else return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) { 
		if (!swipeLocked) {
			return super.onInterceptTouchEvent(ev);
		} else return false;
	}
	
	
	// change the scroller's smooth-scroll duration scale;
	// values > 1 make the scrolling "slower",
	// values < 1 make the scrolling "faster".
    public void setScrollDurationFactor(double scale) {
    	// This does nothing except log when the reflection in initScroller failed.
    	if (scroller != null) {
    		scroller.setDurationScale(scale);
    	} else {
    		Log.i(getClass().getSimpleName(), "Cannot set ViewPager smoothscroll duration.");
    	}
    }
	
}
