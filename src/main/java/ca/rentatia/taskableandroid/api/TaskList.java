/*
 * Models one task list, identified by id plus device id, with a title, a color scheme name and
 * creation and last-modified timestamps. It converts to database column values, to JSON through
 * Gson, and to and from an Android Parcel, where a missing date is written as -1 and read back as
 * null. A new list starts with no id or dates; the id, device id and dates have protected setters.
 */
package ca.rentatia.taskableandroid.api;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * Represents a list of tasks.
 */
public final class TaskList implements Parcelable {

    private Long id;
    private String deviceId;
    private String title;
    /**
     * Matched against TaskColors without regard to case to color the list's rows.
     */
    private String colorSchemeName;
    private Long creationDate;
    private Long lastModifiedDate;

    public TaskList(String title, String colorSchemeName) {
        this.id = null;
        this.deviceId = null;
        this.title = title;
        this.colorSchemeName = colorSchemeName;
        this.creationDate = null;
        this.lastModifiedDate = null;
    }

    // Parcelable constructor; negative dates stand for null.
    public TaskList(Parcel parcel) {
        // Reads follow writeToParcel in the same order; the id is never null after reading.
        this.id = parcel.readLong();
        this.deviceId = parcel.readString();
        this.title = parcel.readString();
        this.colorSchemeName = parcel.readString();
        this.creationDate = parcel.readLong();
        // Any negative date, not only -1, reads back as null.
        if (this.creationDate < 0) {
            this.creationDate = null;
        }
        this.lastModifiedDate = parcel.readLong();
        if (this.lastModifiedDate < 0) {
            this.lastModifiedDate = null;
        }
    }

    /**
     * Takes primitives, so every id and date it sets is non-null.
     */
    protected TaskList(long id, String deviceId, String title, String colorSchemeName,
            long creationDate, long lastModifiedDate) {
        this.id = id;
        this.deviceId = deviceId;
        this.title = title;
        this.colorSchemeName = colorSchemeName;
        this.creationDate = creationDate;
        this.lastModifiedDate = lastModifiedDate;
    }

    /**
     * Dates become decimal strings or null; id stays null for a list that has not yet been given
     * one.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("ID", id);
        contentValues.put("DEVICE_ID", deviceId);
        contentValues.put("TITLE", title);
        contentValues.put("COLOR_SCHEME_NAME", colorSchemeName);
        contentValues.put("CREATION_DATE",
                creationDate != null ? creationDate.toString() : null);
        contentValues.put("LAST_MODIFIED_DATE",
                lastModifiedDate != null ? lastModifiedDate.toString() : null);

        return contentValues;
    }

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String name) {
        this.title = name;
    }

    public String getColorSchemeName() {
        return colorSchemeName;
    }

    public void setColorSchemeName(String name) {
        this.colorSchemeName = name;
    }

    protected void setCreationDate(Long creationDate) {
        this.creationDate = creationDate;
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
        // The id is unboxed here, so a list needs an id before it is parcelled.
        parcel.writeLong(this.id);
        parcel.writeString(this.deviceId);
        parcel.writeString(this.title);
        parcel.writeString(this.colorSchemeName);
        parcel.writeLong(this.creationDate != null ? this.creationDate : -1);
        parcel.writeLong(this.lastModifiedDate != null ? this.lastModifiedDate : -1);
    }

    /**
     * The platform looks up this field by name when reading a TaskList from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new TaskListCreator();

}
