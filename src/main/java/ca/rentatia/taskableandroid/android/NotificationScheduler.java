package ca.rentatia.taskableandroid.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ca.rentatia.taskableandroid.api.Task;
import ca.rentatia.taskableandroid.api.TaskStore;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Singleton that keeps the most recent context it was given. getInstance replaces the stored
 * context whenever a different one is passed in.
 */
public class NotificationScheduler extends BroadcastReceiver {

	private static NotificationScheduler instance;
	private Context context;
	
	public NotificationScheduler() {
		// this constructor must be public so the system can instantiate the receiver.
	}
	
	private NotificationScheduler(Context context) {
		this.context = context;
		
	}
	
	public static NotificationScheduler getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationScheduler(context);
		} else {
			if (!instance.context.equals(context)) {
				instance.context = context;
			}
		}
		return instance;
	}
	
	/**
	 * Only one alarm exists at a time. It fires at the first returned task's due date and carries
	 * the whole list, so all due tasks show together.
	 */
	public void scheduleNotifications() {
		// fetch list of upcoming tasks 
		List<Task> tasks = TaskStore.getInstance(context.getApplicationContext()).getDueTasks();
		
		// when NotificationDispatcher receives this intent, it will display the scheduled notifications.
		// regardless of what happens, cancel the past alarm...
		AlarmManager alarms = (AlarmManager) context.getApplicationContext().getSystemService(
				Context.ALARM_SERVICE);
		
		// Extras don't count when PendingIntents are matched, so this bare intent, with request
		// code 0, matches and cancels the earlier alarm.
		Intent brdcstIntent = new Intent(context, NotificationDispatcher.class);
		alarms.cancel(PendingIntent.getBroadcast(context.getApplicationContext(), 
							0, 
							brdcstIntent, 
							PendingIntent.FLAG_UPDATE_CURRENT));
		
		// ... but only schedule an new alarm if there are future tasks in store.
		if (tasks.size() > 0) {
			
			// just in case the user had notifications disabled, lets do one more check for the preference:
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (prefs.getBoolean("pref_enable_notifications", true)) {
				brdcstIntent.putExtra("tasks", tasks.toArray(new Task[tasks.size()]));

				// this is a pending intent: let the system handle broadcasting it.
				PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 
																0,
																brdcstIntent,
																PendingIntent.FLAG_UPDATE_CURRENT);

				alarms.set(AlarmManager.RTC_WAKEUP,
								tasks.get(0).getDueDate(), 
								alarmIntent);
				Log.i(getClass().getSimpleName(), "Scheduling notification for: " + 
								SimpleDateFormat.getDateTimeInstance().format(tasks.get(0).getDueDate()));
			}
		}
	}
	
	// this broadcast intent is used again when the device is reboot so as to re-create the 
	// notification alarms that were lost upon shutdown.
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(getClass().getSimpleName(), "Re-scheduling Taskable notifications due to device boot...");
		// The system creates a new receiver object here, not the singleton, so it needs a context
		// before it can schedule.
		this.context = context;
		this.scheduleNotifications();
	}
	
	
	
}
