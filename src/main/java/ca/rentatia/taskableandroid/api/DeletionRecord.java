/*
 * Holds one deleted task or list by record type, id and device id, and turns it into the column
 * values of a deletion log row.
 */
package ca.rentatia.taskableandroid.api;

import android.content.ContentValues;

/**
 * Represents a deleted thing (task or task list).
 */
public final class DeletionRecord {

    private Long deletionTime;
    private String recordType;
    private Long recordId;
    private String recordDeviceId;

    public DeletionRecord(Long deletionTime, String recordType, Long recordId,
            String recordDeviceId) {
        this.deletionTime = deletionTime;
        this.recordType = recordType;
        this.recordId = recordId;
        this.recordDeviceId = recordDeviceId;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        // The time is stored as decimal text, so it must not be null; the other three fields are
        // put as they are.
        contentValues.put("DELETION_TIME", deletionTime.toString());
        contentValues.put("DELETION_RECORD_TYPE", recordType);
        contentValues.put("DELETION_RECORD_ID", recordId);
        contentValues.put("DELETION_RECORD_DEVICE_ID", recordDeviceId);

        return contentValues;
    }

}
