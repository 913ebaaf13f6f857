/*
 * Sends the host fragment back to its list on any touch, and returns false so the touch still
 * reaches other handlers.
 */
package ca.rentatia.taskableandroid.android;

import android.view.MotionEvent;
import android.view.View;

class TouchDismissListener implements View.OnTouchListener {

    final TaskListFragment host;

    TouchDismissListener(TaskListFragment host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        host.showList();
        return false;
    }

}
