/*
 * Parcelable.Creator for task lists: the untyped interface methods delegate to typed helpers, so
 * createFromParcel builds a TaskList from the parcel and newArray returns a TaskList array of the
 * requested size.
 */
package ca.rentatia.taskableandroid.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Backs TaskList.CREATOR: builds task lists from parcels and makes typed TaskList arrays.
 */
class TaskListCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return createTaskList(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createTaskListArray(size);
    }

    public TaskList createTaskList(Parcel source) {
        return new TaskList(source);
    }

    public TaskList[] createTaskListArray(int size) {
        // Every element starts as null, for the caller to fill.
        return new TaskList[size];
    }

}
