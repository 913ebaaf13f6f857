/*
 * A ListView whose touch handling can be switched off with lockTouch and back on with unlockTouch.
 * While locked, it neither handles touches itself nor intercepts them from its children, and it
 * returns false, so it does not scroll.
 */
package ca.rentatia.taskableandroid.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class TaskListListView extends ListView {

	private boolean touchLocked;
	
	public TaskListListView(Context context) {
		super(context);
		initTouchLock();
	}
	
	public TaskListListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchLock();
	}

	public TaskListListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchLock();
	}
	
	private void initTouchLock() {
		this.touchLocked = false;
	}
	
	public void lockTouch() {
		touchLocked = true;
	}
	
	public void unlockTouch() {
		touchLocked = false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!touchLocked) {
			return super.onTouchEvent(ev);
		} else return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) { 
		if (!touchLocked) {
			// Returning false here while locked leaves touches to the child views instead of the
			// list.
			return super.onInterceptTouchEvent(ev);
		} else return false;
	}
	
}
