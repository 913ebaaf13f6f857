/*
 * Reads and writes the TASK table through the shared DatabaseHelper, naming each task by its ID
 * and DEVICE_ID pair. Both getters go through queryTasks, which orders rows by creation date and
 * id and maps each one to a Task, with readLong keeping null columns null. saveTask works like the
 * list store: a task without an id is inserted under this device's ANDROID_ID; otherwise the
 * stored row is updated.
 */
package ca.rentatia.taskableandroid.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import ca.rentatia.taskableandroid.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides access to the stored tasks. A task is named by its id together with its device id.
 */
public final class TaskStore {

    // Instance of this class.
    private static TaskStore instance;

    // Other worker variables.
    private DatabaseHelper databaseHelper;
    /**
     * Read once at construction; stamped on every task this store inserts.
     */
    private String androidId;

    /**
     * Private constructor, since this class is a singleton.
     * @param context The Android context for the activity using the store.
     */
    private TaskStore(Context context) {
        this.databaseHelper = DatabaseHelper.getInstance(context);
        this.androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * @param context The Android context for the activity using the store.
     * @return The instance of this class for controlling access to the tasks.
     */
    public static TaskStore getInstance(Context context) {
        // The first caller's context builds the store; later calls return it whatever context they
        // pass.
        if (instance == null) {
            instance = new TaskStore(context);
        }

        return instance;
    }

    /**
     * @return The list's tasks in the order they were added.
     */
    public List<Task> getTasksInList(long taskListId, String taskListDeviceId) {
        // A list is named by its id together with its device id, so lists on two devices that
        // share an id don't mix.
        return queryTasks("TASK_LIST_ID = ? AND TASK_LIST_DEVICE_ID = ?",
                new String[] { Long.toString(taskListId), taskListDeviceId });
    }

    /**
     * @return The incomplete tasks due at the earliest due date still in the future; several
     * when they share it, none when nothing is due.
     */
    public List<Task> getDueTasks() {
        // The subquery finds the smallest future DUE_DATE among unfinished tasks, and the outer
        // filter returns every unfinished task with exactly that value. For example, with now at
        // 1000 and unfinished due dates 900, 1500, 1500 and 2000, the two tasks at 1500 come back.
        // With no future date the subquery is NULL, and DUE_DATE = NULL matches nothing.
        return queryTasks("COMPLETION_DATE IS NULL AND DUE_DATE = (SELECT MIN(DUE_DATE) FROM TASK "
                + "WHERE COMPLETION_DATE IS NULL AND DUE_DATE > ?)",
                new String[] { Long.toString(System.currentTimeMillis()) });
    }

    /**
     * Inserts a task without an id under this device's id, or updates a stored one.
     * @return The stored task.
     */
    public Task saveTask(Task task) {
        SQLiteDatabase database = this.databaseHelper.openDatabase();
        long now = System.currentTimeMillis();

        // Last-modified is refreshed on every save; a new task gets the same instant as its
        // creation date.
        task.setLastModifiedDate(now);
        if (task.getId() == null) {
            task.setDeviceId(this.androidId);
            task.setCreationDate(now);
            // The row id that insertOrThrow returns becomes the task's id; a failed insert throws.
            task.setId(database.insertOrThrow("TASK", null, task.toContentValues()));
        } else {
            // Matches both key parts; when no row has the pair, nothing is written and no error is
            // raised.
            database.update("TASK", task.toContentValues(), "ID = ? AND DEVICE_ID = ?",
                    new String[] { task.getId().toString(), task.getDeviceId() });
        }

        return task;
    }

    private List<Task> queryTasks(String selection, String[] selectionArgs) {
        Cursor cursor = this.databaseHelper.openDatabase().query("TASK", null, selection,
                selectionArgs, null, null, "CREATION_DATE, ID");
        List<Task> tasks = new ArrayList<Task>();

        try {
            while (cursor.moveToNext()) {
                Long sequence = readLong(cursor, "SEQUENCE_NUM");
                // The long is narrowed to Integer, and a null column stays null instead of
                // becoming 0.
                Integer sequenceNum = sequence != null ? sequence.intValue() : null;
                // Date and id columns go through readLong so an unset value stays null; the text
                // columns are passed to Task as getString returns them.
                tasks.add(new Task(readLong(cursor, "ID"),
                        cursor.getString(cursor.getColumnIndexOrThrow("DEVICE_ID")),
                        readLong(cursor, "TASK_LIST_ID"),
                        cursor.getString(cursor.getColumnIndexOrThrow("TASK_LIST_DEVICE_ID")),
                        cursor.getString(cursor.getColumnIndexOrThrow("DETAILS")),
                        readLong(cursor, "CREATION_DATE"), readLong(cursor, "COMPLETION_DATE"),
                        readLong(cursor, "LAST_SHARE_DATE"), readLong(cursor, "DUE_DATE"),
                        readLong(cursor, "MARKED_IMPORTANT_DATE"), sequenceNum,
                        readLong(cursor, "LAST_MODIFIED_DATE")));
            }
        } finally {
            cursor.close();
        }

        return tasks;
    }

    // Null columns stay null.
    private static Long readLong(Cursor cursor, String column) {
        // getColumnIndexOrThrow throws on a missing column; isNull is checked first because
        // getLong alone can't tell a null from a number.
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

}
