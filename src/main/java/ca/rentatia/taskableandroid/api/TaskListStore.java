/*
 * Reads and writes the TASK_LIST table through the shared DatabaseHelper, naming each list by its
 * ID and DEVICE_ID pair. Saving stamps dates and gives new lists this device's ANDROID_ID.
 * Deleting a list and clearing its completed tasks both run inside a transaction and go through
 * deleteTasks, which writes one DELETION_LOG row per task before removing the rows. Every cursor
 * is closed in a finally block, and readTaskList turns the current cursor row into a TaskList for
 * both getters.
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
 * Provides access to the stored task lists. A list is named by its id together with its device id.
 */
public final class TaskListStore {

    // Instance of this class.
    private static TaskListStore instance;

    // Other worker variables.
    private DatabaseHelper databaseHelper;
    /**
     * This device's ANDROID_ID, read once at construction and stamped on every list this store
     * inserts.
     */
    private String androidId;

    /**
     * Private constructor, since this class is a singleton.
     * @param context The Android context for the activity using the store.
     */
    private TaskListStore(Context context) {
        this.databaseHelper = DatabaseHelper.getInstance(context);
        this.androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * @param context The Android context for the activity using the store.
     * @return The instance of this class for controlling access to the task lists.
     */
    public static TaskListStore getInstance(Context context) {
        // The first caller's context builds the instance; later calls return the same store,
        // whatever context they pass.
        if (instance == null) {
            instance = new TaskListStore(context);
        }

        return instance;
    }

    /**
     * @return Every stored list, oldest first.
     */
    public List<TaskList> getAllTaskLists() {
        // All columns with no filter; ordering by CREATION_DATE and then ID breaks ties between
        // lists created in the same millisecond.
        Cursor cursor = this.databaseHelper.openDatabase().query("TASK_LIST", null, null, null,
                null, null, "CREATION_DATE, ID");
        List<TaskList> taskLists = new ArrayList<TaskList>();

        try {
            while (cursor.moveToNext()) {
                taskLists.add(readTaskList(cursor));
            }
        } finally {
            cursor.close();
        }

        return taskLists;
    }

    /**
     * Both key parts must match, so an id stored under a different device id is not found.
     */
    public TaskList getTaskList(long id, String deviceId) throws ApiException {
        Cursor cursor = this.databaseHelper.openDatabase().query("TASK_LIST", null,
                "ID = ? AND DEVICE_ID = ?", new String[] { Long.toString(id), deviceId },
                null, null, null);

        try {
            // moveToFirst is false on an empty result, so a missing list is reported as an
            // ApiException rather than as null.
            if (!cursor.moveToFirst()) {
                throw new ApiException("No task list with id=" + id + " deviceId='" + deviceId + "'");
            }
            // ID is the table's INTEGER PRIMARY KEY, so at most one row can match and only the
            // first is read.
            return readTaskList(cursor);
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts a list without an id under this device's id, or updates a stored one.
     * @return The stored list.
     */
    public TaskList saveTaskList(TaskList taskList) {
        SQLiteDatabase database = this.databaseHelper.openDatabase();
        // One timestamp serves both dates, so a new list's creation and last-modified dates are
        // equal.
        long now = System.currentTimeMillis();

        taskList.setLastModifiedDate(now);
        // A null id marks a list that was never saved; only this branch sets the device id and
        // creation date.
        if (taskList.getId() == null) {
            taskList.setDeviceId(this.androidId);
            taskList.setCreationDate(now);
            // insertOrThrow returns the new row id, which becomes the list's id; a failed insert
            // throws instead of returning -1.
            taskList.setId(database.insertOrThrow("TASK_LIST", null, taskList.toContentValues()));
        } else {
            // Matches on both id and device id; when no row matches, nothing is written and no
            // error is raised.
            database.update("TASK_LIST", taskList.toContentValues(), "ID = ? AND DEVICE_ID = ?",
                    new String[] { taskList.getId().toString(), taskList.getDeviceId() });
        }

        return taskList;
    }

    /**
     * Deletes the list and its tasks, logging each deletion.
     */
    public void deleteTaskList(TaskList taskList) {
        SQLiteDatabase database = this.databaseHelper.openDatabase();
        // getId must be non-null here, so a list that was never saved cannot be passed in.
        String[] listArgs = { taskList.getId().toString(), taskList.getDeviceId() };
        // The task deletions, the list deletion and every log row commit or roll back together.
        database.beginTransaction();

        try {
            deleteTasks(database, "TASK_LIST_ID = ? AND TASK_LIST_DEVICE_ID = ?", listArgs);
            database.delete("TASK_LIST", "ID = ? AND DEVICE_ID = ?", listArgs);
            logDeletion(database, "TASK_LIST", taskList.getId(), taskList.getDeviceId());
            // Without this mark endTransaction rolls everything back, which is what happens when
            // any earlier step throws.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the list's completed tasks, logging each deletion.
     */
    public void clearCompletedTasks(TaskList taskList) {
        SQLiteDatabase database = this.databaseHelper.openDatabase();
        // A single transaction, so the log rows and the task deletions of this clear commit
        // together.
        database.beginTransaction();

        try {
            // COMPLETION_DATE IS NOT NULL picks finished tasks; unfinished ones, whose column is
            // null, stay.
            deleteTasks(database,
                    "TASK_LIST_ID = ? AND TASK_LIST_DEVICE_ID = ? AND COMPLETION_DATE IS NOT NULL",
                    new String[] { taskList.getId().toString(), taskList.getDeviceId() });
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Logs each matching task, then deletes the tasks with the same where clause; both callers run
     * this inside a transaction, so a failed delete also drops the log rows.
     */
    private void deleteTasks(SQLiteDatabase database, String whereClause, String[] whereArgs) {
        // Only the two key columns are fetched and read by position below: 0 is ID and 1 is
        // DEVICE_ID.
        Cursor cursor = database.query("TASK", new String[] { "ID", "DEVICE_ID" }, whereClause,
                whereArgs, null, null, null);

        try {
            while (cursor.moveToNext()) {
                logDeletion(database, "TASK", cursor.getLong(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        // The same clause and arguments as the query, so the rows deleted are the ones just
        // logged, all within the caller's transaction.
        database.delete("TASK", whereClause, whereArgs);
    }

    private void logDeletion(SQLiteDatabase database, String recordType, long recordId,
            String recordDeviceId) {
        // Each record is stamped with the time of its own insert, so entries from one deletion can
        // differ by a few milliseconds.
        database.insertOrThrow("DELETION_LOG", null, new DeletionRecord(System.currentTimeMillis(),
                recordType, recordId, recordDeviceId).toContentValues());
    }

    private TaskList readTaskList(Cursor cursor) {
        // Columns are found by name, so their order in the table doesn't matter;
        // getColumnIndexOrThrow throws if one is missing.
        return new TaskList(cursor.getLong(cursor.getColumnIndexOrThrow("ID")),
                cursor.getString(cursor.getColumnIndexOrThrow("DEVICE_ID")),
                cursor.getString(cursor.getColumnIndexOrThrow("TITLE")),
                cursor.getString(cursor.getColumnIndexOrThrow("COLOR_SCHEME_NAME")),
                cursor.getLong(cursor.getColumnIndexOrThrow("CREATION_DATE")),
                cursor.getLong(cursor.getColumnIndexOrThrow("LAST_MODIFIED_DATE")));
    }

}
