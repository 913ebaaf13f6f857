/*
 * Background job that asks NotificationScheduler to schedule notifications, off the UI thread. It
 * takes no input and returns no result.
 */
package ca.rentatia.taskableandroid.android;

import android.os.AsyncTask;

/**
 * Asynchronous task that will schedule notifications
 */
class ScheduleNotificationsTask extends AsyncTask<Void, Void, Void> {
    final TaskableActivity activity;

    ScheduleNotificationsTask(TaskableActivity activity) {
        this.activity = activity;
    }

    protected Void doInBackground(Void... nothing) {
        // Runs on a worker thread; null is returned because the result type is Void.
        NotificationScheduler.getInstance(activity).scheduleNotifications();

        return null;
    }
}
