/*
 * Runs when the alarm set by NotificationScheduler fires, carrying the due tasks in the "tasks"
 * extra. On each receive it reloads the user's notification preferences and ringer state into
 * fields, then posts either a big-text notification for one task or an inbox notification listing
 * several. Both kinds are posted under id 0, so a new post replaces whatever notification was
 * showing. After that, the next alarm is always rescheduled, even when notifications are disabled
 * or no task arrived.
 */
package ca.rentatia.taskableandroid.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat.BigTextStyle;
import android.support.v4.app.NotificationCompat.Builder;
import android.support.v4.app.NotificationCompat.InboxStyle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.ApiException;
import ca.rentatia.taskableandroid.api.TaskColors;
import ca.rentatia.taskableandroid.api.Task;
import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskListStore;

public class NotificationDispatcher extends BroadcastReceiver {
	
	// user preferences related to notifications:
	private boolean notificationsEnabled;
	/**
	 * These fields are set at the start of every onReceive, so the show methods rely on onReceive
	 * having filled them first.
	 */
	private boolean lightEnabled;
	private String vibrationSetting;
	private String ringtone;
	private boolean silentMode; // if the ringer is set to silent
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		notificationsEnabled = prefs.getBoolean("pref_enable_notifications", true);
		lightEnabled = prefs.getBoolean("pref_enable_notification_light", true);
		// "1" means always vibrate and "2" means vibrate only when the ringer is silent; any other
		// value never vibrates.
		vibrationSetting = prefs.getString("pref_enable_notification_vibration", "1");
		// An empty string turns the sound off; the check below skips setSound for it.
		ringtone = prefs.getString("pref_notification_ringtone", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
		// Only RINGER_MODE_SILENT counts as silent; vibrate mode counts as not silent, so a
		// ringtone may still be set.
		silentMode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT;
		
		if (notificationsEnabled) {
			Parcelable[] parcels = intent.getParcelableArrayExtra("tasks");
			Log.i(getClass().getSimpleName(), "Received intent to display " + parcels.length + " notification(s).");
			// An empty array posts nothing, but the rescheduling below still runs.
			if (parcels.length == 1) {
				showSingleNotification(context, parcels[0]);
			} else if (parcels.length > 1) {
				showInboxNotification(context, parcels);
			}
		}
		
		
		// schedule the next notification    
        NotificationScheduler.getInstance(context).scheduleNotifications();
	}
	
	private void showSingleNotification(Context context, Parcelable parcel) {
		Log.i(getClass().getSimpleName(), "Showing single notification");
		Task task = (Task) parcel;
		
		// attempt to find the task list's colour
		Resources rsc = context.getResources();
		// Stays white and taskListName stays empty if the task's list can't be looked up.
		int lightColor = Color.WHITE;
		String taskListName = "";
		try {
			// The list is looked up by both its id and its device id. An ApiException leaves the
			// white light and the empty summary in place.
			TaskList taskList = TaskListStore.getInstance(context).getTaskList(task.getTaskListId(), task.getTaskListDeviceId());
			taskListName = taskList.getTitle();
			// The scheme name is mapped to a colour resource id, which is then resolved to an
			// actual colour value.
			int colorRes = TaskColors.getInstance().findScheme(taskList.getColorSchemeName()).baseColor;
			lightColor = context.getResources().getColor(colorRes); 
		} catch (ApiException e) {
			// don't set a coloured notification light
		}
		
		Builder notifBuilder = new Builder(context)
									.setLargeIcon(BitmapFactory.decodeResource(rsc, R.drawable.ic_launcher))
									.setSmallIcon(R.drawable.notification_icon)
									.setContentTitle(rsc.getString(R.string.task))
									.setTicker(rsc.getString(R.string.task) + ": " + task.getDetails())
									.setContentText(task.getDetails())
									.setAutoCancel(true)
									.setNumber(1);
		
		// Example: with setting "2", a silent ringer gives vibration; a normal ringer gives none
		// and leaves the choice to the sound check below.
		if (vibrationSetting.equals("1") || (vibrationSetting.equals("2") && silentMode)) {
			// Wait 0 ms, buzz 300 ms, pause 200 ms, buzz 300 ms, then pause 200 ms.
			long[] buzzPattern = {0, 300, 200, 300, 200};
			notifBuilder.setVibrate(buzzPattern);
		}
		
		if (lightEnabled) 
			notifBuilder.setLights(lightColor, 500, 2000);
		
		// Silent mode suppresses the sound even when a ringtone has been chosen.
		if (!ringtone.equals("") && !silentMode) 
			notifBuilder.setSound(Uri.parse(ringtone));
		
		
		BigTextStyle bigStyle = new BigTextStyle().bigText(task.getDetails())
								.setBigContentTitle(rsc.getString(R.string.task))
								.setSummaryText(taskListName);
		
		notifBuilder.setStyle(bigStyle);
		
		// prepare pending intent
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(TaskableActivity.class);
		Intent returnIntent = new Intent(context, TaskableActivity.class);
		// The task travels with the intent so that TaskableActivity.handleIntent can switch to the
		// task's list.
		returnIntent.putExtra("task", task);
		stackBuilder.addNextIntent(returnIntent);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// with this task's.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notifBuilder.setContentIntent(pendingIntent);
		
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 is shared with the inbox notification, so only the latest post stays visible.
		mgr.notify(0, notifBuilder.build());
	}
	
	private void showInboxNotification(Context context, Parcelable[] parcels) {
		Log.i(getClass().getSimpleName(), "Showing inbox-style notification");
		Task firstTask = (Task) parcels[0];
		Resources rsc = context.getResources();
		
		Builder notifBuilder = new Builder(context)
									.setLargeIcon(BitmapFactory.decodeResource(rsc, R.drawable.ic_launcher))
									.setSmallIcon(R.drawable.notification_icon)
									.setContentTitle(rsc.getString(R.string.tasks_due))
									.setTicker(rsc.getString(R.string.tasks_due))
									.setNumber(parcels.length)
									.setAutoCancel(true);
		
		if (vibrationSetting.equals("1") || (vibrationSetting.equals("2") && silentMode)) {
			long[] buzzPattern = {0, 300, 200, 300, 200};
			notifBuilder.setVibrate(buzzPattern);
		}
		
		if (lightEnabled) 
			notifBuilder.setLights(Color.WHITE, 500, 2000);
		
		if (!ringtone.equals("") && !silentMode) 
			notifBuilder.setSound(Uri.parse(ringtone));
		
		InboxStyle inboxStyle = new InboxStyle()
						.setBigContentTitle(rsc.getString(R.string.tasks_due))
						.setSummaryText("");
		
		// One line is added per task, in the order the array arrived.
		for (Parcelable p : parcels) {
			inboxStyle.addLine(((Task) p).getDetails());
		}
				
		notifBuilder.setStyle(inboxStyle);
				
		// prepare pending intent
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(TaskableActivity.class);
		Intent returnIntent = new Intent(context, TaskableActivity.class);
		// There is no task extra, so the activity opens without switching list.
		stackBuilder.addNextIntent(returnIntent);
				
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		notifBuilder.setContentIntent(pendingIntent);
				
		NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.notify(0, notifBuilder.build());

	}
	
}
