/*
 * Shared helpers for the Robolectric tests. freshApp must run before each test: it resets the
 * process-wide singletons and static purchase state and gives the device an id. The store helpers
 * then write and read through the same singletons the activity uses, so data seeded before start
 * is what the activity loads. The view helpers find the open dialog and task rows, send touches at
 * computed window positions, and always idle the main looper after acting. The log helpers read
 * what the analytics agent logged.
 */
package ca.rentatia.taskableandroid.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import ca.rentatia.taskableandroid.R;


import ca.rentatia.taskableandroid.analytics.Analytics;
import ca.rentatia.taskableandroid.api.DeletionLog;
import ca.rentatia.taskableandroid.api.Task;
import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskListStore;
import ca.rentatia.taskableandroid.api.TaskStore;
import ca.rentatia.taskableandroid.database.DatabaseHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Gives each test a fresh app: the singletons the app keeps for the life of its process are
 * cleared, and the device gets an id as a real one has.
 */
public final class TaskableTestSupport {

    /**
     * Holds only static helpers, so it is never built.
     */
    private TaskableTestSupport() {
    }

    public static void freshApp() throws Exception {
        // Each listed class keeps its singleton in a static field named "instance". Nulling it
        // makes the next getInstance build a new one against this test's application. A listed
        // class without that field would make getDeclaredField throw.
        for (Class<?> singleton : new Class<?>[] { DatabaseHelper.class, TaskListStore.class,
                TaskStore.class, DeletionLog.class, Analytics.class, PurchaseManager.class,
                NotificationScheduler.class }) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Background work (notification scheduling) runs at once, in order.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PurchaseManager.purchased = false;
        PurchaseManager.available = true;
        PurchaseManager.purchaseToken = "";
        // Stored records take this id as their device id, which is why the tests look them up with
        // "test-device".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
    }

    static ActivityController<TaskableActivity> start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, and idle() then
        // runs whatever those steps posted.
        ActivityController<TaskableActivity> controller =
                Robolectric.buildActivity(TaskableActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs every task due now on the paused main looper, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TaskList storedList(String title, String colorSchemeName) {
        // Returns the list as saved, which carries the id the store assigned to it.
        return TaskListStore.getInstance(RuntimeEnvironment.getApplication())
                .saveTaskList(new TaskList(title, colorSchemeName));
    }

    static Task storedTask(TaskList taskList, String details) {
        return TaskStore.getInstance(RuntimeEnvironment.getApplication())
                .saveTask(new Task(details, taskList));
    }

    static List<Task> tasksIn(TaskList taskList) {
        // Tasks are looked up by the list's id together with its device id, because records are
        // keyed by both.
        return TaskStore.getInstance(RuntimeEnvironment.getApplication())
                .getTasksInList(taskList.getId(), taskList.getDeviceId());
    }

    static List<TaskList> lists() {
        return TaskListStore.getInstance(RuntimeEnvironment.getApplication()).getAllTaskLists();
    }

    /**
     * The view of the dialog shown under the tag "dialog", or null when none is. The support
     * library wraps a fragment's own view in a frame.
     */
    static View dialogView(FragmentActivity activity) {
        // Returns null when no fragment has the tag "dialog".
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("dialog");
        // A dialog fragment that is still attached but no longer showing counts as no dialog.
        return (dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing())
                ? ((ViewGroup) dialog.getView()).getChildAt(0) : null;
    }

    static void click(View root, int id) {
        // Idling after the click lets the handler's posted work and fragment transactions finish
        // before the caller asserts.
        root.findViewById(id).performClick();
        idle();
    }

    /** The row at position in the first list page, laid out. */
    static View row(TaskableActivity activity, int position) {
        // Idling first lets the ListView lay out its rows. getChildAt counts the rows on screen,
        // not adapter positions.
        idle();
        ListView listView = (ListView) activity.findViewById(R.id.taskList);
        return listView.getChildAt(position);
    }

    /**
     * Presses a finger on the row's text in the column downColumn (of five) and holds it past the
     * long-press time. Touches go to the activity at window positions, as a screen sends them.
     */
    static void longPress(View row, int downColumn) {
        // After the down event the clock is moved 100 ms past the long-press timeout, so the
        // long-press callback fires.
        touch(row, MotionEvent.ACTION_DOWN, downColumn);
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
    }

    static void release(View row, int upColumn) {
        // Idles after the up event so the work it triggers has run before the caller checks.
        touch(row, MotionEvent.ACTION_UP, upColumn);
        idle();
    }

    /** Long-presses the row in the column downColumn and releases it in upColumn. */
    static void pressMenu(View row, int downColumn, int upColumn) {
        longPress(row, downColumn);
        release(row, upColumn);
    }

    /** Sends a touch a quarter of the way into the row's column, level with the task text. */
    private static void touch(View row, int action, int column) {
        int[] rowAt = new int[2];
        row.getLocationInWindow(rowAt);
        int[] detailsAt = new int[2];
        View details = row.findViewById(R.id.taskDetails);
        details.getLocationInWindow(detailsAt);
        // Columns are fifths of the colour container's width, using integer division. For a width
        // of 500, columns are 100 wide, and column 2 is touched at the row's left edge plus 225.
        int columnWidth = row.findViewById(R.id.taskColorContentContainer).getWidth() / 5;
        // Down and event times are both now, so the event looks like a fresh touch.
        long now = SystemClock.uptimeMillis();
        ((Activity) row.getContext()).dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                rowAt[0] + columnWidth * column + columnWidth / 4,
                detailsAt[1] + details.getHeight() / 2, 0));
    }

    /** The shown page of the list with this title. */
    static View page(TaskableActivity activity, String title) {
        // Looks only through the pages the pager currently holds as children; for a title with no
        // such page it returns null.
        for (int i = 0; i < activity.pager.getChildCount(); i++) {
            TextView pageTitle = (TextView) activity.pager.getChildAt(i).findViewById(R.id.taskListTitle);
            if (pageTitle != null && pageTitle.getText().toString().equals(title)) {
                return activity.pager.getChildAt(i);
            }
        }
        return null;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, not its superclasses, and throws
        // when the name is not found there.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Whether the analytics agent stand-in was given this event. */
    static boolean agentGot(String event) {
        // The agent logs each event as "Event " followed by its name.
        return agentLogged("Event " + event);
    }

    static boolean agentLogged(String message) {
        // A line counts only if its message matches exactly under the agent's log tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** The colour a view is filled with. */
    static int background(View view) {
        // Throws ClassCastException when the background is not a plain colour drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static int color(int colorRes) {
        return RuntimeEnvironment.getApplication().getResources().getColor(colorRes);
    }

    /** The texts of the shown views under root, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, and empty texts are skipped. The
        // pre-order, depth-first walk gives layout order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

}
