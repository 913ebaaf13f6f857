/*
 * Shows the task lists from the task list store as pager pages, plus one last page holding a
 * prompt to create a new list. Every create, update or delete goes through the store and then
 * reloadTaskLists, which refetches all lists, resets the page count and tells the pager to
 * refresh.
 */
package ca.rentatia.taskableandroid.android;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskListStore;

import java.util.List;
import java.util.Locale;

/**
 * A tab pager adapter to present task lists in a multi-tabbed interface.
 */
public class TaskListPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private List<TaskList> taskLists;
    /**
     * Always one more than the number of lists, for the last prompt page.
     */
    private int pageCount;

    public TaskListPagerAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);

        this.context = context;
        reloadTaskLists();
    }

    @Override
    public Fragment getItem(int position) {
        // A position equal to the list count is the prompt page: with 3 lists, pages 0 to 2 are
        // lists and page 3 is the prompt.
        if (position == taskLists.size()) {
            return new NewTaskPromptFragment();
        } else {
            // A TaskListFragment attached to the task list at this position.
            return TaskListFragment.newInstance(taskLists.get(position));
        }
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    public TaskList getTaskList(int position) {
        if (position == taskLists.size()) {
            return null;
        } else {
            return taskLists.get(position);
        }
    }

    public int indexOfTaskList(TaskList taskList) {
        return indexOfId(taskList.getId(), taskList.getDeviceId());
    }

    public int indexOfId(long taskListId, String taskListDeviceId) {
        int found = 0;
        for (TaskList tl : taskLists) {
            if ( (tl.getId() == taskListId) &&
                    tl.getDeviceId().equals(taskListDeviceId)) {
                return found;
            }
            found++;
        }

        // A list that is not found falls back to 0, which looks the same as a match on the first
        // list.
        return 0;
    }

    public void reloadTaskLists() {
        taskLists = TaskListStore.getInstance(context).getAllTaskLists();
        pageCount = taskLists.size() + 1;
        this.notifyDataSetChanged();
    }

    public TaskList createTaskList(String name, String colorSchemeName) {
        // Titles are stored upper-cased under English rules; the returned list is the one the
        // store's save hands back.
        TaskList taskList = new TaskList(name.toUpperCase(Locale.ENGLISH), colorSchemeName);
        taskList = TaskListStore.getInstance(context).saveTaskList(taskList);
        this.reloadTaskLists();

        return taskList;
    }

    public void deleteTaskList(TaskList taskList) {
        TaskListStore.getInstance(context).deleteTaskList(taskList);
        this.reloadTaskLists();
    }

    public void updateTaskList(TaskList taskList) {
        TaskListStore.getInstance(context).saveTaskList(taskList);
        this.reloadTaskLists();
    }

}
