/*
 * Forwards touches on a child view to the adapter's listener as if they landed on the view's
 * grandparent, and returns false so the touched view still handles the event.
 */
package ca.rentatia.taskableandroid.android;

import android.view.MotionEvent;
import android.view.View;

class ParentTouchListener implements View.OnTouchListener {

    final TaskAdapter owner;

    ParentTouchListener(TaskAdapter taskAdapter) {
        owner = taskAdapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        owner.listener.onTouch((View) view.getParent().getParent(), event);
        return false;
    }

}
