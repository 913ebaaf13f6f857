/*
 * Rebuilds tasks from a parcel for the platform's Parcelable machinery by calling the Task Parcel
 * constructor, and makes Task arrays of a given size.
 */
package ca.rentatia.taskableandroid.api;

import android.os.Parcel;
import android.os.Parcelable;

class TaskCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel source) {
        return createTask(source);
    }

    @Override
    public Object[] newArray(int size) {
        return createTaskArray(size);
    }

    public Task createTask(Parcel source) {
        return new Task(source);
    }

    public Task[] createTaskArray(int size) {
        return new Task[size];
    }

}
