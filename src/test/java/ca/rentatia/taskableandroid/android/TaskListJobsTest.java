/*
 * Covers the list and task jobs end to end through TaskableActivity. Each test seeds the store,
 * launches the activity and acts as a user would: clicks, text entry finished with the IME done
 * action, and long-press menus. The support helpers do the driving: dialogView finds the open
 * dialog, row returns a laid-out task row, and pressMenu picks a menu column by where the finger
 * is released. Results are checked both in the store (lists, tasksIn) and on screen (visibility,
 * text, background colour).
 */
package ca.rentatia.taskableandroid.android;

import static ca.rentatia.taskableandroid.android.TaskableTestSupport.background;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.click;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.color;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.dialogView;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.lists;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.pressMenu;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.row;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.start;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.storedList;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.storedTask;
import static ca.rentatia.taskableandroid.android.TaskableTestSupport.tasksIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.Task;
import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Jobs 2, 4, 5, 7, 8, 9, 12 and 13, driven through TaskableActivity as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskListJobsTest {

    @Before
    public void setUp() throws Exception {
        TaskableTestSupport.freshApp();
    }

    @Test
    public void newListDialogWarnsOnAnEmptyNameThenSavesTheListUpperCasedAndShowsIt() throws Exception {
        // No lists are stored, so the activity opens on the new-list page.
        TaskableActivity activity = start(new Intent()).get();
        // The pager's own scroller is replaced, so the scroll to a new list can be slowed.
        assertNotNull(TaskableTestSupport.field(activity.pager, "scroller"));

        click(activity.findViewById(android.R.id.content), R.id.newTaskListButton);
        View dialog = dialogView(activity);
        // Done with an empty name puts an error on the name field, keeps the dialog open and saves
        // nothing.
        click(dialog, R.id.doneNewTaskListButton);
        assertNotNull(((EditText) dialog.findViewById(R.id.taskListName)).getError());
        assertNotNull(dialogView(activity));
        assertTrue(lists().isEmpty());

        ((EditText) dialog.findViewById(R.id.taskListName)).setText("groceries");
        // The name is saved upper-cased. The colour is left at the spinner's first entry, which
        // the assertions show is Blue.
        click(dialog, R.id.doneNewTaskListButton);

        assertNull(dialogView(activity));
        assertEquals("GROCERIES", lists().get(0).getTitle());
        assertEquals("Blue", lists().get(0).getColorSchemeName());
        // The new list becomes page 0, a list page, so the main menu is shown again.
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainMenu).getVisibility());
    }

    @Test
    public void newListDialogPreviewsTheColourAndCancelCloses() {
        TaskableActivity activity = start(new Intent()).get();
        click(activity.findViewById(android.R.id.content), R.id.newTaskListButton);
        View dialog = dialogView(activity);

        ((Spinner) dialog.findViewById(R.id.taskListColor)).setSelection(1);
        // Lets the spinner's selection callback run before the dialog background is read.
        TaskableTestSupport.idle();
        assertEquals(color(R.color.appRed), background(dialog));

        click(dialog, R.id.cancelNewTaskListButton);
        assertNull(dialogView(activity));
        assertTrue(lists().isEmpty());
    }

    @Test
    public void renamingTheTitleSavesItUpperCased() {
        storedList("WORK", "Green");
        TaskableActivity activity = start(new Intent()).get();

        EditText title = (EditText) activity.findViewById(R.id.taskListTitle);
        assertEquals("WORK", title.getText().toString());
        title.setText("chores");
        // The IME done action commits the edit, and the title is stored upper-cased.
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("CHORES", lists().get(0).getTitle());
    }

    @Test
    public void deletingAListRemovesItAndItsTasksAndCancelKeepsIt() {
        TaskList home = storedList("HOME", "Red");
        storedTask(home, "dishes");
        storedList("WORK", "Blue");
        TaskableActivity activity = start(new Intent()).get();

        // Page 0 shows HOME, so this delete acts on HOME; its dialog takes that list's colour,
        // red.
        click(activity.findViewById(android.R.id.content), R.id.deleteTaskListButton);
        assertEquals(color(R.color.appRed), background(dialogView(activity)));
        click(dialogView(activity), R.id.cancelDeleteTaskListButton);
        assertNull(dialogView(activity));
        assertEquals(2, lists().size());

        click(activity.findViewById(android.R.id.content), R.id.deleteTaskListButton);
        // Confirming removes HOME and also its task.
        click(dialogView(activity), R.id.confirmDeleteTaskListButton);

        assertEquals(1, lists().size());
        assertEquals("WORK", lists().get(0).getTitle());
        assertTrue(tasksIn(home).isEmpty());
        assertEquals(0, activity.pager.getCurrentItem());
        // Two pages remain: the page for WORK and the new-list page.
        assertEquals(2, activity.pager.getAdapter().getCount());
    }

    @Test
    public void newTaskOpensTheEntryBoxAndDoneAddsTheTask() {
        TaskList list = storedList("HOME", "Blue");
        TaskableActivity activity = start(new Intent()).get();
        // An empty list shows the help layout until it gets a task.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyListHelpLayout).getVisibility());

        click(activity.findViewById(R.id.mainMenu), R.id.newTaskButton);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newTaskEntryLayout).getVisibility());
        EditText entry = (EditText) activity.findViewById(R.id.newTaskEntryBox);
        entry.setText("buy milk");
        // Done saves the typed text as a task in the shown list and hides both the entry box and
        // the help layout.
        entry.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals("buy milk", tasksIn(list).get(0).getDetails());
        assertEquals(View.GONE, activity.findViewById(R.id.newTaskEntryLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyListHelpLayout).getVisibility());
        assertEquals("buy milk", ((TextView) row(activity, 0).findViewById(R.id.taskDetails)).getText().toString());
    }

    @Test
    public void theCheckboxCompletesAndReopensATaskAndDarkensTheRow() {
        TaskList list = storedList("HOME", "Green");
        storedTask(list, "water plants");
        TaskableActivity activity = start(new Intent()).get();

        // The row is looked up again after each click rather than held across it.
        row(activity, 0).findViewById(R.id.completionCheckbox).performClick();
        // A completed task's row takes the dark shade of the list colour, and reopening the task
        // brings back the base colour.
        assertTrue(tasksIn(list).get(0).isCompleted());
        assertEquals(color(R.color.appDarkGreen),
                background(row(activity, 0).findViewById(R.id.taskColorContentContainer)));

        row(activity, 0).findViewById(R.id.completionCheckbox).performClick();
        assertFalse(tasksIn(list).get(0).isCompleted());
        assertEquals(color(R.color.appGreen),
                background(row(activity, 0).findViewById(R.id.taskColorContentContainer)));
    }

    @Test
    public void clearDoneDeletesOnlyTheCompletedTasksOfTheList() {
        TaskList list = storedList("HOME", "Purple");
        TaskList other = storedList("WORK", "Blue");
        Task done = storedTask(list, "done");
        // Any non-null completion date marks a task done. The task must be saved again because
        // storedTask has already stored it as open.
        done.setCompletionDate(1L);
        TaskStore.getInstance(RuntimeEnvironment.getApplication()).saveTask(done);
        storedTask(list, "open");
        Task otherDone = storedTask(other, "other done");
        otherDone.setCompletionDate(1L);
        TaskStore.getInstance(RuntimeEnvironment.getApplication()).saveTask(otherDone);
        TaskableActivity activity = start(new Intent()).get();

        click(activity.findViewById(R.id.mainMenu), R.id.clearDoneButton);
        // Cancel leaves both HOME tasks in place.
        click(dialogView(activity), R.id.cancelClearCompletedTasksButton);
        assertEquals(2, tasksIn(list).size());

        click(activity.findViewById(R.id.mainMenu), R.id.clearDoneButton);
        // The clear dialog takes the list's colour, purple.
        assertEquals(color(R.color.appPurple), background(dialogView(activity)));
        click(dialogView(activity), R.id.confirmClearCompletedTasksButton);

        // Only the done task of the shown list goes. WORK keeps its done task, and the list view
        // drops to a single row.
        assertEquals(1, tasksIn(list).size());
        assertEquals("open", tasksIn(list).get(0).getDetails());
        assertEquals(1, tasksIn(other).size());
        assertEquals(1, ((ListView) activity.findViewById(R.id.taskList)).getAdapter().getCount());
    }

    @Test
    public void editingATaskFromItsMenuSavesTheText() {
        TaskList list = storedList("HOME", "Orange");
        storedTask(list, "call mum");
        TaskableActivity activity = start(new Intent()).get();

        // A long press in column 0 released in column 2 picks the edit option from the row's menu.
        pressMenu(row(activity, 0), 0, 2);
        EditText details = (EditText) dialogView(activity).findViewById(R.id.editTaskDetails);
        assertEquals("call mum", details.getText().toString());
        details.setText("call dad");
        click(dialogView(activity), R.id.doneEditTaskButton);

        assertEquals("call dad", tasksIn(list).get(0).getDetails());
        assertEquals("call dad", ((TextView) row(activity, 0).findViewById(R.id.taskDetails)).getText().toString());
    }

    @Test
    public void importantTogglesTheDateTheRowColourAndTheStar() {
        TaskList list = storedList("HOME", "Red");
        storedTask(list, "pay rent");
        TaskableActivity activity = start(new Intent()).get();

        // Releasing in column 3 picks the important option.
        pressMenu(row(activity, 0), 0, 3);
        assertTrue(tasksIn(list).get(0).isImportant());
        View row = row(activity, 0);
        // An important task's row takes the light shade of the list colour.
        assertEquals(color(R.color.appLightRed), background(row.findViewById(R.id.taskColorContentContainer)));
        // The finger is held down so the open menu can be inspected. While it is, the important
        // option shows the rating_important drawable.
        TaskableTestSupport.longPress(row, 0);
        assertEquals(R.drawable.rating_important, Shadows.shadowOf(
                row.findViewById(R.id.importantToggleOption).getBackground()).getCreatedFromResId());
        TaskableTestSupport.release(row, 0);

        // Picking important a second time clears the mark, and the row returns to the base colour.
        pressMenu(row(activity, 0), 0, 3);
        assertFalse(tasksIn(list).get(0).isImportant());
        assertEquals(color(R.color.appRed), background(row(activity, 0).findViewById(R.id.taskColorContentContainer)));
    }

}
