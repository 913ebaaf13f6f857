/*
 * Lazily creates one SQLiteOpenHelper for the app and keeps one open database handle, which
 * openDatabase reopens on demand. onCreate builds three tables the first time the file is created:
 * task lists, tasks (each named by ID and DEVICE_ID), and a deletion log.
 */
package ca.rentatia.taskableandroid.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the app's one database and its schema. The date columns take INTEGER affinity, so the
 * decimal strings the records write compare and sort as numbers.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "taskable.db";
    private static final int DATABASE_VERSION = 1;

    // Instance of this class.
    private static DatabaseHelper instance;

    /**
     * Cached handle from getWritableDatabase; null until the first open.
     */
    private SQLiteDatabase database;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * @param context The Android context; its application context is kept.
     * @return The instance of this class.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton doesn't hold on to an activity
            // after it ends.
            instance = new DatabaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    public void open() {
        // getWritableDatabase creates the file and runs onCreate the first time.
        this.database = getWritableDatabase();
    }

    /**
     * @return The open database, opened first when it isn't (the alarm and boot receivers run
     * without the activity).
     */
    public SQLiteDatabase openDatabase() {
        // Reopens when the handle was never opened or has since been closed; otherwise the same
        // handle is returned.
        if (this.database == null || !this.database.isOpen()) {
            open();
        }

        return this.database;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // ID INTEGER PRIMARY KEY aliases the rowid, so an insert returns it as the new record's
        // id.
        database.execSQL("CREATE TABLE TASK_LIST (ID INTEGER PRIMARY KEY, DEVICE_ID TEXT, "
                + "TITLE TEXT, COLOR_SCHEME_NAME TEXT, CREATION_DATE INTEGER, "
                + "LAST_MODIFIED_DATE INTEGER)");
        database.execSQL("CREATE TABLE TASK (ID INTEGER PRIMARY KEY, DEVICE_ID TEXT, "
                + "TASK_LIST_ID INTEGER, TASK_LIST_DEVICE_ID TEXT, DETAILS TEXT, "
                + "CREATION_DATE INTEGER, COMPLETION_DATE INTEGER, LAST_SHARE_DATE INTEGER, "
                + "DUE_DATE INTEGER, MARKED_IMPORTANT_DATE INTEGER, SEQUENCE_NUM INTEGER, "
                + "LAST_MODIFIED_DATE INTEGER)");
        // No key: each deletion adds a row, including repeated ones for the same record.
        database.execSQL("CREATE TABLE DELETION_LOG (DELETION_TIME INTEGER, "
                + "DELETION_RECORD_TYPE TEXT, DELETION_RECORD_ID INTEGER, "
                + "DELETION_RECORD_DEVICE_ID TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only one version of the schema exists.
    }

}
