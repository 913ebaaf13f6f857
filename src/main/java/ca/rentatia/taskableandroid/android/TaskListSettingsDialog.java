/*
 * Dialog for changing a task list's color scheme, with a button that opens the app preference
 * screen. The list comes in through the fragment arguments, the spinner starts at the list's
 * current scheme, and ColorSpinnerListener repaints the shared rootView as a preview. Only Done
 * writes the spinner's scheme into the list, hands it to TaskableActivity.addTaskList to save, and
 * logs the new color.
 */
package ca.rentatia.taskableandroid.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.analytics.Analytics;
import ca.rentatia.taskableandroid.api.ColorScheme;
import ca.rentatia.taskableandroid.api.TaskColors;
import ca.rentatia.taskableandroid.api.TaskList;

import java.util.HashMap;
import java.util.Map;

/**
 * rootView is package-visible so ColorSpinnerListener can repaint it.
 */
public class TaskListSettingsDialog extends DialogFragment implements View.OnClickListener {
    private TaskList taskList;
    private Button doneButton;
    private Spinner colorSpinner;
    private Button appSettingsButton;

    View rootView;

    /**
     * Stores the list in the arguments so it survives re-creation of the fragment.
     */
    static TaskListSettingsDialog newInstance(TaskList list) {
        TaskListSettingsDialog dialog = new TaskListSettingsDialog();

        Bundle args = new Bundle();
        args.putParcelable("taskList", list);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Dialog_NoActionBar);

        // With no arguments taskList is null, and onCreateView dereferences it, so the dialog must
        // be made through newInstance.
        this.taskList = (this.getArguments() != null) ? this.getArguments().getParcelable("taskList") : null;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.list_settings_dialog_layout, container, false);

        // Looked up by the scheme name stored on the list.
        ColorScheme scheme = TaskColors.getInstance().findScheme(this.taskList.getColorSchemeName());
        // Resolves the scheme's color resource id into a color int.
        int startColor = this.getActivity().getApplicationContext().getResources().getColor(scheme.baseColor);
        //set background color to be based on the list's current set color
        this.rootView.setBackgroundColor(startColor);

        this.colorSpinner = (Spinner) this.rootView.findViewById(R.id.taskListColor);
        ColorOptionAdapter adapter = new ColorOptionAdapter(this.getActivity(), R.layout.color_selector_row, R.id.color_name, TaskColors.getInstance().schemes, layoutInflater);
        this.colorSpinner.setAdapter(adapter);
        // Starts the spinner at the list's current scheme, so Done without a change keeps the same
        // color.
        this.colorSpinner.setSelection(adapter.getPosition(TaskColors.getInstance().findScheme(this.taskList.getColorSchemeName())));
        // Any selection change now repaints the preview; nothing is stored until Done.
        this.colorSpinner.setOnItemSelectedListener(new ColorSpinnerListener(this));

        this.doneButton = (Button) this.rootView.findViewById(R.id.doneListSettingsButton);
        this.doneButton.setOnClickListener(this);

        //attach on click listener to general app settings button and trigger launch of activity
        this.appSettingsButton = (Button) this.rootView.findViewById(R.id.appSettingsButton);
        this.appSettingsButton.setOnClickListener(this);

        return this.rootView;
    }

    @Override
    public void onClick(View view) {
        // Done is the only path that changes the list.
        if(view == this.doneButton) {
            //Update and save the color scheme that was set to the task list before
            //updating the list
            ColorScheme scheme = (ColorScheme) this.colorSpinner.getSelectedItem();
            // The list keeps the scheme's name, not its index or color value.
            this.taskList.setColorSchemeName(scheme.name);

            //add/save to store
            ((TaskableActivity) this.getActivity()).addTaskList(this.taskList);

            // The analytics event records the saved scheme name under "color".
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("color", this.taskList.getColorSchemeName());
            Analytics.getInstance(this.getActivity()).logEvent("Changed_List_Color", parameters);

            // Fullscreen is reapplied after dismissing to hide the system UI again.
            this.dismiss();

            ((TaskableActivity) this.getActivity()).applyFullscreen();
        } else if(view == this.appSettingsButton) {
            //change activity to the app preferences/settings
            this.getActivity().startActivity(new Intent(this.getActivity(), TaskablePreferenceActivity.class));
            // The dialog stays open while the preference screen is shown.
            Analytics.getInstance(this.getActivity()).logEvent("Settings_Pressed", null);
        }
    }
}
