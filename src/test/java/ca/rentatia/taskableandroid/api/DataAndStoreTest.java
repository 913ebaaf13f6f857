/*
 * Tests the data classes and stores directly, with no UI. Tasks and lists are round-tripped
 * through a Parcel and compared as JSON. Records are looked up by id together with device id, and
 * saving an already stored task updates it. The tests also check which tasks count as due, and
 * that deletions remove only their own tasks while being counted in the DELETION_LOG table until
 * the log is cleared. setUp calls freshApp first, so the store fields always refer to new
 * singletons.
 */
package ca.rentatia.taskableandroid.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;

import ca.rentatia.taskableandroid.android.TaskableTestSupport;
import ca.rentatia.taskableandroid.database.DatabaseHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 19 (task and list data) and the store rules the list and task jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DataAndStoreTest {

    /**
     * These are assigned in setUp after freshApp, so each test gets the newly built singletons.
     */
    private Context app;
    private TaskListStore lists;
    private TaskStore tasks;

    @Before
    public void setUp() throws Exception {
        TaskableTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        lists = TaskListStore.getInstance(app);
        tasks = TaskStore.getInstance(app);
    }

    /**
     * After writing, the data position is rewound to 0 so createFromParcel reads from the start;
     * without the rewind, reading would begin at the end of the data.
     */
    private static Parcel parcelled(android.os.Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void aTaskAndAListComeBackWholeFromAParcelAndGiveTheirJson() {
        Task task = new Task(5L, "test-device", 7L, "test-device", "buy milk", 100L, null, null, 300L,
                null, null, 400L);
        Task copy = (Task) Task.CREATOR.createFromParcel(parcelled(task));
        // The expected string shows that fields left null are omitted from the JSON entirely.
        assertEquals(task.toJson(), copy.toJson());
        assertNull(copy.getMarkedImportantDate());
        assertFalse(copy.isCompleted());
        assertEquals(
                "{\"id\":5,\"deviceId\":\"test-device\",\"taskListId\":7,\"taskListDeviceId\":\"test-device\","
                + "\"details\":\"buy milk\",\"creationDate\":100,\"dueDate\":300,\"lastModifiedDate\":400}",
                copy.toJson());

        TaskList list = new TaskList(7L, "test-device", "HOME", "Blue", 100L, 200L);
        TaskList listCopy = (TaskList) TaskList.CREATOR.createFromParcel(parcelled(list));
        assertEquals("{\"id\":7,\"deviceId\":\"test-device\",\"title\":\"HOME\","
                + "\"colorSchemeName\":\"Blue\",\"creationDate\":100,\"lastModifiedDate\":200}",
                listCopy.toJson());
    }

    @Test
    public void storedRecordsAreNamedByIdAndDeviceId() throws Exception {
        TaskList list = lists.saveTaskList(new TaskList("HOME", "Blue"));
        assertNotNull(list.getId());
        assertEquals("test-device", list.getDeviceId());
        assertEquals("HOME", lists.getTaskList(list.getId(), "test-device").getTitle());
        // A lookup with the right id but another device id throws ApiException, whose message
        // names that device id.
        try {
            lists.getTaskList(list.getId(), "device-b");
            fail();
        } catch (ApiException e) {
            assertTrue(e.getMessage().contains("device-b"));
        }

        Task task = tasks.saveTask(new Task("first", list));
        Long created = task.getCreationDate();
        task.setDetails("changed");
        // Saving a task that is already stored updates it in place: one row remains, with the new
        // details and the original creation date.
        tasks.saveTask(task);
        List<Task> stored = tasks.getTasksInList(list.getId(), "test-device");
        assertEquals(1, stored.size());
        assertEquals("changed", stored.get(0).getDetails());
        assertEquals(created, stored.get(0).getCreationDate());
        // Asking for another device's tasks gives an empty list rather than an exception.
        assertTrue(tasks.getTasksInList(list.getId(), "device-b").isEmpty());
    }

    /**
     * The task is saved once so it gets an id, then given its due date and completion date, then
     * saved again. A completed task gets 1L and an open one gets null.
     */
    private Task due(TaskList list, String details, long dueDate, boolean completed) {
        Task task = tasks.saveTask(new Task(details, list));
        task.setDueDate(dueDate);
        task.setCompletionDate(completed ? 1L : null);
        return tasks.saveTask(task);
    }

    @Test
    public void dueTasksAreTheIncompleteOnesAtTheEarliestFutureDueDate() {
        TaskList list = lists.saveTaskList(new TaskList("HOME", "Blue"));
        long now = System.currentTimeMillis();
        assertTrue(tasks.getDueTasks().isEmpty());

        // Only tasks that are open and due in the future qualify, and of those only the ones at
        // the earliest due date. Here "past" is already due, "done" is completed, "later" at two
        // hours loses to the one-hour pair, and "no date" has no due date.
        due(list, "past", now - 60000, false);
        due(list, "done", now + 60000, true);
        due(list, "later", now + 7200000, false);
        due(list, "next a", now + 3600000, false);
        due(list, "next b", now + 3600000, false);
        tasks.saveTask(new Task("no date", list));

        List<Task> dueTasks = tasks.getDueTasks();
        assertEquals(2, dueTasks.size());
        // The two tasks due at the same time come back in the order they were saved.
        assertEquals("next a", dueTasks.get(0).getDetails());
        assertEquals("next b", dueTasks.get(1).getDetails());
    }

    private long deletionCount() {
        // Counts the rows in the deletion log table.
        return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app).openDatabase(), "DELETION_LOG");
    }

    @Test
    public void deletionsRemoveOnlyTheirOwnTasksAndAreLoggedUntilTheLogIsCleared() {
        TaskList home = lists.saveTaskList(new TaskList("HOME", "Blue"));
        TaskList work = lists.saveTaskList(new TaskList("WORK", "Red"));
        due(home, "done", 5L, true);
        tasks.saveTask(new Task("open", home));
        tasks.saveTask(new Task("work task", work));
        due(work, "work done", 5L, true);

        // Clearing HOME removes its one done task, which logs one deletion; WORK is untouched.
        lists.clearCompletedTasks(home);
        assertEquals(1, tasks.getTasksInList(home.getId(), "test-device").size());
        assertEquals(2, tasks.getTasksInList(work.getId(), "test-device").size());
        assertEquals(1, deletionCount());

        // Deleting WORK logs its two tasks and the list itself, taking the count from 1 to 4.
        lists.deleteTaskList(work);
        assertEquals(1, lists.getAllTaskLists().size());
        assertEquals("HOME", lists.getAllTaskLists().get(0).getTitle());
        assertTrue(tasks.getTasksInList(work.getId(), "test-device").isEmpty());
        assertEquals(1, tasks.getTasksInList(home.getId(), "test-device").size());
        assertEquals(4, deletionCount());

        // Clearing the log empties the table.
        DeletionLog.getInstance(app).clear();
        assertEquals(0, deletionCount());
    }

}
