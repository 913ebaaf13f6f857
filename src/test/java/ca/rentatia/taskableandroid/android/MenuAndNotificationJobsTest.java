/*
 * Robolectric tests that start TaskableActivity on a freshly reset app and drive it through
 * TaskableTestSupport helpers. They check results in the stores, on screen, in started intents,
 * and in the shadow alarm and notification managers. The system never delivers alarms here:
 * fireAlarm takes the next scheduled alarm's saved intent and hands it straight to a
 * NotificationDispatcher. To deliver a new intent, tests call onNewIntent, then onPause, onResume
 * and idle.
 */
package ca.rentatia.taskableandroid.android;

import static ca.rentatia.taskableandroid.android.TaskableTestSupport.agentGot;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.background;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.click;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.color;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.dialogView;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.field;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.idle;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.lists;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.longPress;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.page;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.pressMenu;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.release;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.row;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.start;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.storedList;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.storedTask;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.tasksIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.Task;
import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskStore;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Jobs 6, 10, 11, 14, 15, 16 and 17, driven through TaskableActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuAndNotificationJobsTest {

    /**
     * Application context, set after freshApp in each setUp.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Runs first so every test starts from the same reset state.
        TaskableTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the task as saved with its due date, for tests that compare against it later.
     */
    private Task dueTask(TaskList list, String details, long dueDate) {
        Task task = storedTask(list, details);
        task.setDueDate(dueDate);
        return TaskStore.getInstance(app).saveTask(task);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // peekNextScheduledAlarm returns the soonest pending alarm without removing it, or null
        // when none is set.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** Delivers the scheduled alarm's intent to a NotificationDispatcher, as the system does. */
    private void fireAlarm() {
        // Uses the saved intent of the alarm's PendingIntent; alarm() must be non-null here, or
        // this throws.
        new NotificationDispatcher().onReceive(app, shadowOf(alarm().operation).getSavedIntent());
    }

    private Notification shownNotification() {
        // Looks up the notification posted with id 0; returns null when there is none.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /**
     * The list's dialog opens on its stored scheme; choosing position 4 repaints the dialog
     * orange, and Done saves Orange on the same list id.
     */
    @Test
    public void listSettingsOpensOnTheSchemePreviewsAndSavesTheColourAndOpensAppSettings() {
        TaskList list = storedList("HOME", "Green");
        TaskableActivity activity = start(new Intent()).get();

        // The settings dialog is opened from the main menu's settings button.
        click(activity.findViewById(R.id.mainMenu), R.id.settingsButton);
        Spinner colors = (Spinner) dialogView(activity).findViewById(R.id.taskListColor);
        assertEquals("Green", colors.getSelectedItem().toString());
        colors.setSelection(4);
        idle();
        // The preview changes as soon as the selection is handled, before anything is saved.
        assertEquals(color(R.color.appOrange), background(dialogView(activity)));

        click(dialogView(activity), R.id.appSettingsButton);
        // App settings start the preference activity while the dialog stays open for the Done
        // click below.
        assertEquals(TaskablePreferenceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        click(dialogView(activity), R.id.doneListSettingsButton);
        assertNull(dialogView(activity));
        assertEquals("Orange", lists().get(0).getColorSchemeName());
        // Same id, so the colour change updated the list rather than creating a new one.
        assertEquals(list.getId(), lists().get(0).getId());
    }

    /**
     * A long press locks both the pager swipe and the list's touches; releasing in the pressed
     * column unlocks both, opens no dialog and leaves the task unimportant.
     */
    @Test
    public void aLongPressLocksThePagerAndListUntilTheReleaseWhichRunsOnlyAnotherColumn() throws Exception {
        TaskList list = storedList("HOME", "Blue");
        storedTask(list, "walk dog");
        TaskableActivity activity = start(new Intent()).get();
        View row = row(activity, 0);
        View listView = activity.findViewById(R.id.taskList);

        // longPress and release take a column index; pressing and releasing both in column 2 runs
        // no option.
        longPress(row, 2);
        assertEquals(true, field(activity.pager, "swipeLocked"));
        assertEquals(true, field(listView, "touchLocked"));
        release(row, 2);
        assertEquals(false, field(activity.pager, "swipeLocked"));
        assertEquals(false, field(listView, "touchLocked"));
        assertNull(dialogView(activity));
        assertFalse(tasksIn(list).get(0).isImportant());

        // Pressed in column 2, the options fill columns 0, 1, 3 and 4: column 3 is important.
        pressMenu(row(activity, 0), 2, 3);
        assertTrue(tasksIn(list).get(0).isImportant());
        // The pager is unlocked again after an option runs.
        assertEquals(false, field(activity.pager, "swipeLocked"));
    }

    /**
     * Sets a reminder two days out at 9:30 with the date and time pickers, checks the stored date,
     * the row labels and the alarm, then clears the reminder.
     */
    @Test
    public void aReminderSavesTheDueDateShowsItOnTheRowAndSetsTheAlarm() {
        TaskList list = storedList("HOME", "Blue");
        storedTask(list, "dentist");
        TaskableActivity activity = start(new Intent()).get();
        assertNull(alarm());

        // Pressed in column 0, the option in column 1 opens the reminder dialog.
        pressMenu(row(activity, 0), 0, 1);
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DAY_OF_MONTH, 2);
        ((DatePicker) dialogView(activity).findViewById(R.id.reminderDate)).updateDate(
                due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) dialogView(activity).findViewById(R.id.reminderTime)).setCurrentHour(9);
        ((TimePicker) dialogView(activity).findViewById(R.id.reminderTime)).setCurrentMinute(30);
        click(dialogView(activity), R.id.setReminderButton);

        // Read back from the store rather than from the pickers, so this checks what was saved.
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(tasksIn(list).get(0).getDueDate());
        assertEquals(due.get(Calendar.DAY_OF_YEAR), saved.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, saved.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, saved.get(Calendar.MINUTE));
        // 60000 ms is one minute, so the saved time has no seconds or milliseconds.
        assertEquals(0, saved.getTimeInMillis() % 60000);
        View shown = row(activity, 0);
        // Row labels use the English weekday abbreviation and "month day", for example "Tue" and
        // "March 05".
        assertEquals(new java.text.SimpleDateFormat("EEE", java.util.Locale.ENGLISH).format(saved.getTime()),
                ((TextView) shown.findViewById(R.id.taskDueDateDay)).getText().toString());
        assertEquals(new java.text.SimpleDateFormat("MMMM dd", java.util.Locale.ENGLISH).format(saved.getTime()),
                ((TextView) shown.findViewById(R.id.taskDueDateDate)).getText().toString());
        // The alarm is set for exactly the due time.
        assertEquals(saved.getTimeInMillis(), alarm().triggerAtTime);

        pressMenu(row(activity, 0), 0, 1);
        click(dialogView(activity), R.id.clearReminderButton);
        // Clearing nulls the due date and hides the row's date label.
        assertNull(tasksIn(list).get(0).getDueDate());
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.taskDueDateDay).getVisibility());
    }

    /**
     * Option column 4, pressed from column 0, wraps a plain-text ACTION_SEND of the task's details
     * in a chooser.
     */
    @Test
    public void sharingATaskSendsItsTextThroughAChooserAndSavesTheShareDate() {
        TaskList list = storedList("HOME", "Blue");
        storedTask(list, "read this");
        TaskableActivity activity = start(new Intent()).get();

        pressMenu(row(activity, 0), 0, 4);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("read this", send.getStringExtra(Intent.EXTRA_TEXT));
        // The lastShareDate key in the stored task's JSON shows that the share date was saved.
        assertTrue(tasksIn(list).get(0).toJson().contains("\"lastShareDate\""));
    }

    /**
     * Builds the plain-text ACTION_SEND intent another app sends when it shares into this one.
     */
    private static Intent shared(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * With no lists stored, shared text opens no dialog and leaves the pager at index 0, which
     * shows "New list".
     */
    @Test
    public void sharedTextWithNoListsStaysOnTheNewListPage() {
        TaskableActivity activity = start(shared("milk")).get();

        assertNull(dialogView(activity));
        assertEquals(0, activity.pager.getCurrentItem());
        assertTrue(TaskableTestSupport.visibleTexts(activity.findViewById(android.R.id.content)).contains("New list"));
    }

    @Test
    public void sharedTextGoesIntoTheEntryBoxOfThePickedList() {
        storedList("HOME", "Blue");
        storedList("WORK", "Red");
        TaskableActivity activity = start(new Intent()).get();

        // An activity is resumed after onNewIntent, so the test pauses and resumes it the same way
        // and then idles to run the posted work.
        activity.onNewIntent(shared("send the report"));
        activity.onPause();
        activity.onResume();
        idle();
        ((Spinner) dialogView(activity).findViewById(R.id.taskListSpinner)).setSelection(1);
        // Selection 1 is WORK, the second list by creation order, and the dialog takes WORK's red
        // once idle handles the change.
        idle();
        assertEquals(color(R.color.appRed), background(dialogView(activity)));
        click(dialogView(activity), R.id.doneNewTaskListButton);

        // The pager ends on WORK at index 1, with its entry box shown holding the shared text.
        assertEquals(1, activity.pager.getCurrentItem());
        View work = page(activity, "WORK");
        assertEquals(View.VISIBLE, work.findViewById(R.id.newTaskEntryLayout).getVisibility());
        assertEquals("send the report",
                ((EditText) work.findViewById(R.id.newTaskEntryBox)).getText().toString());
    }

    /**
     * Only WORK's task is due, an hour ahead. Starting the app sets the alarm for it, and firing
     * posts a single-task notification. That notification shows WORK's name and colour, and its
     * tap intent brings the pager to WORK.
     */
    @Test
    public void dueTasksGetAnAlarmAndOneShowsASingleNotificationThatOpensItsList() {
        storedList("HOME", "Blue");
        TaskList work = storedList("WORK", "Green");
        // 3600000 ms is one hour after now, safely in the future for getDueTasks.
        long due = System.currentTimeMillis() + 3600000;
        dueTask(work, "submit taxes", due);
        TaskableActivity activity = start(new Intent()).get();
        assertEquals(due, alarm().triggerAtTime);

        fireAlarm();

        Notification notification = shownNotification();
        assertEquals("Task", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("submit taxes", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("submit taxes", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("WORK", notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // The LED takes the colour of the list's Green scheme.
        assertEquals(color(R.color.appGreen), notification.ledARGB);
        assertNotNull(notification.vibrate);
        // The settings screen was never opened: the sound is the system's default one.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, notification.sound);

        // The last of the PendingIntent's saved intents is replayed into the running activity.
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        activity.onNewIntent(opened[opened.length - 1]);
        activity.onPause();
        activity.onResume();
        idle();
        // The notification led to WORK at pager index 1.
        assertEquals(1, activity.pager.getCurrentItem());
    }

    /**
     * Two tasks share the soonest due time, so one inbox notification lists both; a third, an hour
     * later, waits for the next alarm.
     */
    @Test
    public void severalDueTasksShowTheInboxNotificationAndTheSwitchTurnsThemOff() {
        TaskList home = storedList("HOME", "Blue");
        long due = System.currentTimeMillis() + 3600000;
        dueTask(home, "first", due);
        dueTask(home, "second", due);
        Task later = dueTask(home, "later", due + 3600000);
        // Schedules directly, without starting the activity.
        NotificationScheduler.getInstance(app).scheduleNotifications();

        // Stored as the string "3", which the settings test shows as "Never", so the notification
        // below carries no vibration pattern.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_enable_notification_vibration", "3").commit();
        fireAlarm();
        Notification inbox = shownNotification();
        assertEquals("Tasks due", inbox.extras.getString(Notification.EXTRA_TITLE));
        // Two lines: the third task is due an hour later, so getDueTasks leaves it out.
        assertEquals(2, inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertNull(inbox.vibrate);

        // Once the first two are done, the next alarm is at the later one.
        for (Task task : tasksIn(home).subList(0, 2)) {
            // Completing and saving both removes them from getDueTasks, which needs
            // COMPLETION_DATE IS NULL.
            task.setCompletionDate(System.currentTimeMillis());
            TaskStore.getInstance(app).saveTask(task);
        }
        // Firing again reschedules from the store, whose soonest unfinished due date is now due +
        // 3600000, the later task's.
        fireAlarm();
        assertEquals((long) later.getDueDate(), alarm().triggerAtTime);

        // With notifications switched off, cancelAll clears the earlier one, so the checks below
        // see only what this firing posts: nothing, and no alarm left.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_enable_notifications", false).commit();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        fireAlarm();
        assertNull(shownNotification());
        assertNull(alarm());
    }

    @Test
    public void bootReschedulesTheAlarm() {
        TaskList home = storedList("HOME", "Blue");
        long due = System.currentTimeMillis() + 3600000;
        dueTask(home, "after boot", due);

        // The boot broadcast alone, with no activity started, must bring back the alarm for the
        // stored task.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the broadcast on the main looper before the alarm is checked.
        idle();

        assertEquals(due, alarm().triggerAtTime);
    }

    /**
     * The preference screen shows the vibration summary and the version; each vibration change is
     * recorded through agentGot and reschedules notifications.
     */
    @Test
    public void settingsShowTheVibrationChoiceAndTheVersionAndRescheduleOnEachChange() {
        TaskList home = storedList("HOME", "Blue");
        long due = System.currentTimeMillis() + 3600000;
        dueTask(home, "soon", due);
        TaskablePreferenceActivity settings =
                Robolectric.buildActivity(TaskablePreferenceActivity.class).setup().get();
        ListPreference vibration = (ListPreference) settings.getPreferenceScreen()
                .findPreference("pref_enable_notification_vibration");
        assertEquals("Always", vibration.getSummary());
        assertEquals("Version 1.0", settings.getPreferenceScreen()
                .findPreference("pref_about_taskable").getSummary());
        // Opening settings alone schedules nothing; the change below does.
        assertNull(alarm());

        vibration.setValue("2");
        assertEquals("Only when silent", vibration.getSummary());
        assertTrue(agentGot("Settings_Enabled_Vibration"));
        // After the change to "2" the alarm stands at the task's due time.
        assertEquals(due, alarm().triggerAtTime);

        vibration.setValue("3");
        assertEquals("Never", vibration.getSummary());
        assertTrue(agentGot("Settings_Disabled_Vibration"));
    }

    @Test
    public void withoutAVibratorTheVibrationSettingIsDisabled() {
        // Set before the activity is built, since the test checks the preference's state right
        // after setup.
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(false);
        TaskablePreferenceActivity settings =
                Robolectric.buildActivity(TaskablePreferenceActivity.class).setup().get();

        assertFalse(settings.getPreferenceScreen().findPreference("pref_enable_notification_vibration").isEnabled());
    }

}
