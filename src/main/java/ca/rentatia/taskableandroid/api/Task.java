/*
 * Models one task with its owning list, details and a set of nullable timestamps, and converts it
 * to database column values, to JSON through Gson, and to and from an Android Parcel. State comes
 * from which timestamps are set: a completion date means completed, a marked-important date means
 * important. The Parcel form writes fields in a fixed order and writes a missing timestamp or
 * sequence number as -1, which the Parcel constructor reads back as null, so writer and reader
 * must change together. The id, device id and bookkeeping dates have protected setters only.
 */
package ca.rentatia.taskableandroid.api;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Represents a task.
 */
public class Task implements Parcelable {

    /**
     * Together with deviceId this identifies the task; the details-based constructors leave both
     * null.
     */
    private Long id;
    private String deviceId;
    /**
     * The owning list is identified by both its id and its device id.
     */
    private Long taskListId;
    private String taskListDeviceId;
    private String details;
    /**
     * Dates are used as epoch milliseconds: TaskAdapter compares creationDate with
     * System.currentTimeMillis and builds a Date from dueDate.
     */
    private Long creationDate;
    private Long completionDate;
    private Long lastShareDate;
    private Long dueDate;
    private Long markedImportantDate;
    private Integer sequenceNum;
    private Long lastModifiedDate;

    /**
     * A new task starts with no id, device id or dates, and keeps the owning list's ids as given.
     */
    public Task(String details, Long taskListId, String taskListDeviceId) {
        this.details = details;
        this.taskListId = taskListId;
        this.taskListDeviceId = taskListDeviceId;
        this.creationDate = null;
        this.completionDate = null;
        this.lastShareDate = null;
        this.dueDate = null;
        this.markedImportantDate = null;
        this.sequenceNum = null;
        this.lastModifiedDate = null;
    }

    public Task(String details, TaskList taskList) {
        this(details, taskList.getId(), taskList.getDeviceId());
    }

    // Parcelable constructor; negative values stand for null.
    public Task(Parcel parcel) {
        // Reads must follow the exact order of writeToParcel. id and taskListId have no null
        // marker, so they always come back set.
        this.id = parcel.readLong();
        this.deviceId = parcel.readString();
        this.taskListId = parcel.readLong();
        this.taskListDeviceId = parcel.readString();
        this.details = parcel.readString();
        // Any negative value reads back as null, not only the -1 marker.
        this.creationDate = parcel.readLong();
        if (this.creationDate < 0) {
            this.creationDate = null;
        }
        this.completionDate = parcel.readLong();
        if (this.completionDate < 0) {
            this.completionDate = null;
        }
        this.lastShareDate = parcel.readLong();
        if (this.lastShareDate < 0) {
            this.lastShareDate = null;
        }
        this.dueDate = parcel.readLong();
        if (this.dueDate < 0) {
            this.dueDate = null;
        }
        this.markedImportantDate = parcel.readLong();
        if (this.markedImportantDate < 0) {
            this.markedImportantDate = null;
        }
        // The sequence number is a 32-bit int in the parcel, matching the writeInt in
        // writeToParcel.
        this.sequenceNum = parcel.readInt();
        if (this.sequenceNum < 0) {
            this.sequenceNum = null;
        }
        this.lastModifiedDate = parcel.readLong();
        if (this.lastModifiedDate < 0) {
            this.lastModifiedDate = null;
        }
    }

    public Task(Long id, String deviceId, Long taskListId, String taskListDeviceId,
            String details, Long creationDate, Long completionDate, Long lastShareDate,
            Long dueDate, Long markedImportantDate, Integer sequenceNum, Long lastModifiedDate) {
        this.id = id;
        this.deviceId = deviceId;
        this.taskListId = taskListId;
        this.taskListDeviceId = taskListDeviceId;
        this.details = details;
        this.creationDate = creationDate;
        this.completionDate = completionDate;
        this.lastShareDate = lastShareDate;
        this.dueDate = dueDate;
        this.markedImportantDate = markedImportantDate;
        this.sequenceNum = sequenceNum;
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * Column names must match the task table. Dates go in as decimal strings, or null when unset,
     * while ids and the sequence number go in as numbers.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("ID", id);
        contentValues.put("DEVICE_ID", deviceId);
        contentValues.put("TASK_LIST_ID", taskListId);
        contentValues.put("TASK_LIST_DEVICE_ID", taskListDeviceId);
        contentValues.put("DETAILS", details);
        contentValues.put("CREATION_DATE",
                creationDate != null ? creationDate.toString() : null);
        contentValues.put("COMPLETION_DATE",
                completionDate != null ? completionDate.toString() : null);
        contentValues.put("LAST_SHARE_DATE",
                lastShareDate != null ? lastShareDate.toString() : null);
        contentValues.put("DUE_DATE",
                dueDate != null ? dueDate.toString() : null);
        contentValues.put("MARKED_IMPORTANT_DATE",
                markedImportantDate != null ? markedImportantDate.toString() : null);
        contentValues.put("SEQUENCE_NUM", sequenceNum);
        contentValues.put("LAST_MODIFIED_DATE",
                lastModifiedDate != null ? lastModifiedDate.toString() : null);

        return contentValues;
    }

    /**
     * Gson serializes the fields by reflection, so the JSON keys are the field names, and by
     * default it leaves out null fields.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public Long getId() {
        return id;
    }

    protected void setId(Long id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    protected void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public Long getCreationDate() {
        return creationDate;
    }

    protected void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * Completion is only a non-null completion date; setCompletionDate(null) makes the task open
     * again.
     */
    public boolean isCompleted() {
        return (completionDate != null);
    }

    public void setCompletionDate(Long completionDate) {
        this.completionDate = completionDate;
    }

    public void setLastShareDate(Long lastShareDate) {
        this.lastShareDate = lastShareDate;
    }

    public Long getDueDate() {
        return dueDate;
    }

    public boolean hasDueDate() {
        return (dueDate != null);
    }

    public void setDueDate(Long dueDate) {
        this.dueDate = dueDate;
    }

    public Long getMarkedImportantDate() {
        return markedImportantDate;
    }

    /**
     * Important means only a non-null marked-important date.
     */
    public boolean isImportant() {
        return (markedImportantDate != null);
    }

    public void setMarkedImportantDate(Long markedImportantDate) {
        this.markedImportantDate = markedImportantDate;
    }

    public Long getTaskListId() {
        return taskListId;
    }

    public String getTaskListDeviceId() {
        return taskListDeviceId;
    }

    protected void setLastModifiedDate(Long lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // writeLong takes a primitive, so id and taskListId must be set before a task is
        // parcelled.
        parcel.writeLong(this.id);
        parcel.writeString(this.deviceId);
        parcel.writeLong(this.taskListId);
        parcel.writeString(this.taskListDeviceId);
        parcel.writeString(this.details);
        // -1 marks an unset date; the reader turns any negative value back into null.
        parcel.writeLong(this.creationDate != null ? this.creationDate : -1);
        parcel.writeLong(this.completionDate != null ? this.completionDate : -1);
        parcel.writeLong(this.lastShareDate != null ? this.lastShareDate : -1);
        parcel.writeLong(this.dueDate != null ? this.dueDate : -1);
        parcel.writeLong(this.markedImportantDate != null ? this.markedImportantDate : -1);
        parcel.writeInt(this.sequenceNum != null ? this.sequenceNum : -1);
        parcel.writeLong(this.lastModifiedDate != null ? this.lastModifiedDate : -1);
    }

    /**
     * The platform looks up this field by name to rebuild tasks from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new TaskCreator();

}
