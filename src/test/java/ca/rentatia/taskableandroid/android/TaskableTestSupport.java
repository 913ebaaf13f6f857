package ca.rentatia.taskableandroid.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import ca.rentatia.taskableandroid.analytics.Analytics;
import ca.rentatia.taskableandroid.api.DeletionLog;
import ca.rentatia.taskableandroid.api.TaskListStore;
import ca.rentatia.taskableandroid.api.TaskStore;
import ca.rentatia.taskableandroid.database.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Gives each test a fresh app: the singletons the app keeps for the life of its process are
 * cleared, and the device gets an id as a real one has.
 */
final class TaskableTestSupport {

    private TaskableTestSupport() {
    }

    static void freshApp() throws Exception {
        for (Class<?> singleton : new Class<?>[] { DatabaseHelper.class, TaskListStore.class,
                TaskStore.class, DeletionLog.class, Analytics.class, PurchaseManager.class,
                NotificationScheduler.class }) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PurchaseManager.purchased = false;
        PurchaseManager.available = true;
        PurchaseManager.purchaseToken = "";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "test-device");
    }

    static ActivityController<TaskableActivity> start(Intent intent) {
        ActivityController<TaskableActivity> controller =
                Robolectric.buildActivity(TaskableActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown views under root, in layout order. */
    static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<String>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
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
