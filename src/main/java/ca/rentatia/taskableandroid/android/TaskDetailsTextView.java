package ca.rentatia.taskableandroid.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class TaskDetailsTextView extends TextView {

	private int lockCount;
	
	public TaskDetailsTextView(Context context) {
		super(context);
		resetLockCount();
	}
	
	public TaskDetailsTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetLockCount();
	}
	
	public TaskDetailsTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resetLockCount();
	}
	
	private void resetLockCount() {
		lockCount = 0;
	}
	
	// lock the textview from taking in touch events until the next touch-up,
	// so that the parent can catch swipe movements.
	public void lockTouches() {
		// Sets the count instead of adding to it, so several locks before a touch-up still need
		// only one ACTION_UP to release.
		lockCount = 1;
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (lockCount <= 0) {
			return super.onTouchEvent(event);
		} else {
			// While locked, every event returns false. The ACTION_UP is not handled either, but it
			// releases the lock for the next gesture.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				lockCount = Math.max(lockCount-1, 0);
			}
			return false;
		}
	}
	
	
}
