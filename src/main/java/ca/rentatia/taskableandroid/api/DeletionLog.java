package ca.rentatia.taskableandroid.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.util.Log;

import ca.rentatia.taskableandroid.database.DatabaseHelper;

/**
 * Provides functionality for recording deletions of lists and tasks.
 */
public final class DeletionLog {

    // Instance of this class.
    private static DeletionLog instance;

    // Other worker variables.
    private Context context;
    private DatabaseHelper databaseHelper;
    private String androidId;

    /**
     * Private constructor, since this class is a singleton.
     * @param context The Android context for the activity using the store.
     */
    private DeletionLog(Context context) {
        this.context = context;
        this.databaseHelper = DatabaseHelper.getInstance(context);
        // The device id is read once, when the single instance is created.
        this.androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * @param context The Android context for the activity using the store.
     * @return The instance of this class for controlling access to the database.
     */
    public static DeletionLog getInstance(Context context) {
        // The first context passed is kept for the life of the instance; later contexts are
        // ignored.
        if (instance == null) {
            instance = new DeletionLog(context);
        }

        return instance;
    }

    /**
     * Removes all records from the local deletion log.
     */
    public void clear() {
        SQLiteDatabase database = this.databaseHelper.openDatabase();
        // If the delete throws, endTransaction runs without success being set and rolls the
        // transaction back.
        database.beginTransaction();

        try {
            // Null where-clause and arguments delete every row of the table.
            database.delete("DELETION_LOG", null, null);
            database.setTransactionSuccessful();
            Log.i(getClass().getSimpleName(), "Cleared deletion history for lists and tasks.");
        } finally {
            database.endTransaction();
        }
    }

}
