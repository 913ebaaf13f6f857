/*
 * Shows the tasks of one task list on a page with an editable title, a delete button, an
 * empty-list help panel and a hidden new-task entry box. newInstance stores the list in arguments,
 * onCreate builds the TaskAdapter from it, and onCreateView binds the views. onResume fills in the
 * title and colour, picks the list or the help panel, and registers five local broadcast receivers
 * that onPause removes again. TaskListChangeReceiver calls back through the package-private
 * adapter and taskList fields. Editor actions either add a task from the entry box or rename the
 * list.
 */
package ca.rentatia.taskableandroid.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.analytics.Analytics;
import ca.rentatia.taskableandroid.api.TaskColors;
import ca.rentatia.taskableandroid.api.TaskList;
import ca.rentatia.taskableandroid.api.TaskListStore;

import java.util.Locale;

public class TaskListFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private View newTaskEntryLayout;

    /**
     * Package-private because TaskListChangeReceiver reads adapter and taskList directly.
     */
    TaskAdapter adapter;
    TaskList taskList;
    TaskListListView taskListView;

    private EditText taskListTitle;
    private Button deleteTaskListButton;
    private View emptyListHelpLayout;

    private EditText newTaskEntryBox;
    /** Reloads the list view when the data changes.  */
    private BroadcastReceiver dataChangedReceiver = new TaskListChangeReceiver(this);
    /**
     * Each receiver is created once with this fragment, so onPause unregisters the same instances
     * that onResume registered.
     */
    private BroadcastReceiver lockPagerReceiver = new ListViewLockReceiver(this);
    private BroadcastReceiver unlockPagerReceiver = new ListViewUnlockReceiver(this);
    private BroadcastReceiver showInputReceiver = new CurrentListReceiver(this);
    private BroadcastReceiver hideInputReceiver = new HideInputReceiver(this);

    public static TaskListFragment newInstance(TaskList taskList) {
        TaskListFragment frag = new TaskListFragment();
        Bundle args = new Bundle();
        args.putParcelable("taskList",taskList);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Sets the adapter again on every call, so the list view rebinds to the current adapter each
     * time it is shown.
     */
    public void showList() {
        emptyListHelpLayout.setVisibility(View.GONE);
        taskListView.setVisibility(View.VISIBLE);
        taskListView.setAdapter(adapter);
    }

    public void showEmptyHelp() {
        emptyListHelpLayout.setVisibility(View.VISIBLE);
        taskListView.setVisibility(View.GONE);
    }

    /**
     * Clearing alone hides neither the box nor the keyboard; hideNewTaskEntry does both and calls
     * this.
     */
    public void clearNewTaskEntry() {
        newTaskEntryBox.setText("");
    }

    /**
     * Passes null, which leaves any text already in the box as it is.
     */
    public void showEmptyNewTaskEntry() {
        showNewTaskEntry(null);
    }
    public void showNewTaskEntry(String prefilledText) {
        newTaskEntryLayout.setVisibility(View.VISIBLE);
        newTaskEntryBox.requestFocus();
        if (prefilledText != null) {
            newTaskEntryBox.setText(prefilledText);
        }
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, as hideNewTaskEntry
        // does.
        imm.showSoftInput(newTaskEntryBox, InputMethodManager.SHOW_FORCED);

        // Hides the help panel and shows the list even when the list has no tasks.
        showList();
    }

    public void hideNewTaskEntry() {
        newTaskEntryLayout.setVisibility(View.GONE);
        clearNewTaskEntry();
        // getActivity is null when the fragment is detached; the keyboard is then left alone, but
        // the box is still hidden and cleared.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(newTaskEntryBox.getWindowToken(),0);
        }
        // If there aren't any tasks, show the list help layout
        if (adapter.getCount() == 0) {
            showEmptyHelp();
        }
    }

    /**
     * Scrolls the list down by one pixel and back again.
     */
    public void nudgeListScroll() {
        // The two calls cancel out, leaving the scroll offset where it was.
        taskListView.scrollBy(0,1);
        taskListView.scrollBy(0,-1);
    }

     /** {@inheritDoc} */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments must be created through newInstance so that taskList is set, because onResume
        // dereferences it.
        taskList = (getArguments() != null) ? getArguments().<TaskList>getParcelable("taskList") : null;

        // The adapter is built before any view exists, so onResume can already ask it for its
        // count.
        adapter = new TaskAdapter(getActivity(), taskList);
    }

    @Override public void onResume() {
        super.onResume();
        // If there aren't any tasks, show the list help layout
        if (adapter.getCount() <= 0) {
            showEmptyHelp();
        } else {
            showList();
        }
        // Locale.ENGLISH makes upper-casing independent of the device locale; onEditorAction
        // compares titles in the same form.
        taskListTitle.setText(taskList.getTitle().toUpperCase(Locale.ENGLISH));
        taskListTitle.setBackgroundColor(getActivity().getApplicationContext().getResources().getColor(
                TaskColors.getInstance().findScheme(taskList.getColorSchemeName()).baseColor));
        // The entry box starts hidden on every resume and reappears only through showNewTaskEntry.
        newTaskEntryLayout.setVisibility(View.GONE);

        // Registration lasts only while the fragment is resumed, so broadcasts sent while it is
        // paused are not delivered to it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataChangedReceiver, new IntentFilter("ca.rentatia.taskableandroid.android.TaskListFragment#notifyDataSetChanged"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(showInputReceiver, new IntentFilter("ca.rentatia.taskableandroid.android.TaskListFragment#showNewTaskInput"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(hideInputReceiver, new IntentFilter("ca.rentatia.taskableandroid.android.TaskListFragment#hideNewTaskInput"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(lockPagerReceiver, new IntentFilter("ca.rentatia.taskableandroid.android.TaskableActivity#lockPager"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(unlockPagerReceiver, new IntentFilter("ca.rentatia.taskableandroid.android.TaskableActivity#unlockPager"));
        nudgeListScroll();
   }

    @Override public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataChangedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(showInputReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(hideInputReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(lockPagerReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(unlockPagerReceiver);
    }

     /** {@inheritDoc} */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.task_list_layout, container, false);
        newTaskEntryLayout = view.findViewById(R.id.newTaskEntryLayout);
        taskListTitle = (EditText)view.findViewById(R.id.taskListTitle);
        Typeface bebasTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/bebas_neue/BebasNeue.otf");
        taskListTitle.setTypeface(bebasTypeface);
        taskListTitle.setOnEditorActionListener(this);
        taskListTitle.setOnTouchListener(new TouchDismissListener(this));

        deleteTaskListButton = (Button)view.findViewById(R.id.deleteTaskListButton);
        deleteTaskListButton.setOnClickListener(this);

        emptyListHelpLayout = view.findViewById(R.id.emptyListHelpLayout);
        Typeface thinItalicTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto/Roboto-ThinItalic.ttf");
        TextView emptyListHelpText = (TextView)emptyListHelpLayout.findViewById(R.id.emptyListHelpText);
        emptyListHelpText.setTypeface(thinItalicTypeface);

        taskListView = (TaskListListView)view.findViewById(R.id.taskList);

        newTaskEntryBox = (EditText)newTaskEntryLayout.findViewById(R.id.newTaskEntryBox);
        newTaskEntryBox.setOnEditorActionListener(this);

        Typeface thinTypeface = Typeface.createFromAsset(getActivity().getApplicationContext().getAssets(), "fonts/Roboto/Roboto-Thin.ttf");
        newTaskEntryBox.setTypeface(thinTypeface);
        nudgeListScroll();
        return view;
    }

    /** {@inheritDoc} */
    @Override public void onClick(View v) {
        // Replaces any dialog already shown under the tag "dialog" and adds the transaction to the
        // back stack before showing the delete confirmation for this list.
        if (v == deleteTaskListButton) {
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DeleteTaskListDialog.newInstance(taskList).show(ft, "dialog");
        }
    }

    /** {@inheritDoc} */
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME done action on the entry box adds a task, after which the box is hidden and
        // cleared. For the title, SEARCH and DONE short-circuit before event is read, and a raw
        // Enter press counts only on key down.
        if ((v == newTaskEntryBox) && (actionId == EditorInfo.IME_ACTION_DONE)) {
            adapter.addTask(newTaskEntryBox.getText().toString());
            hideNewTaskEntry();
        } else if ((v == taskListTitle) &&
                ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                 (actionId == EditorInfo.IME_ACTION_DONE) ||
                 ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))) {
            // The typed title is upper-cased before comparing, so typing groceries over GROCERIES
            // saves nothing.
            if (!taskListTitle.getText().toString().toUpperCase(Locale.ENGLISH).equals(taskList.getTitle())) {
                taskList.setTitle(taskListTitle.getText().toString().toUpperCase(Locale.ENGLISH));
                // saveTaskList returns the stored list, which replaces the field so later saves
                // and receivers use it.
                taskList = TaskListStore.getInstance(getActivity().getApplicationContext()).saveTaskList(taskList);
                Analytics.getInstance(getActivity()).logEvent("Renamed_List",null);
                // If there aren't any tasks, show the list help layout
                if (adapter.getCount() == 0) {
                    showEmptyHelp();
                }
            }
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }
}
