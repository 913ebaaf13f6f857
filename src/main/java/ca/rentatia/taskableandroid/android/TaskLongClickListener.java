package ca.rentatia.taskableandroid.android;

import android.view.View;

class TaskLongClickListener implements View.OnLongClickListener {

    final TaskAdapter owner;

    TaskLongClickListener(TaskAdapter owner) {
        this.owner = owner;
    }

    /**
     * Assumes the details text sits two parents below the row view. Returning false leaves the
     * long click unconsumed.
     */
    @Override
    public boolean onLongClick(View view) {
        // Forward the long click from the task details to the
        // actual item view itself.
        owner.listener.onLongClick((View) view.getParent().getParent());

        return false;
    }

}
