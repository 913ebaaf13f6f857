/*
 * Adapter for the share dialog's spinner, with both view callbacks binding through bindView.
 * bindView reuses a recycled row or inflates color_selector_row. It then sets the list's title,
 * white text, the base colour of the list's scheme and the Bebas Neue font.
 */
package ca.rentatia.taskableandroid.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.TaskColors;
import ca.rentatia.taskableandroid.api.TaskList;

import java.util.List;

/**
 * Shows task lists in a spinner, each labelled with its title on its scheme's base colour.
 */
public class TaskListColorAdapter extends ArrayAdapter<TaskList> {
    /**
     * Kept so rows are inflated with the host activity's inflater, since the context passed to
     * super may be the application context.
     */
    final ReceiveShareDialogFragment fragment;

    public TaskListColorAdapter(ReceiveShareDialogFragment fragment, Context context, int resource, int textViewResourceId, List<TaskList> lists, LayoutInflater inflater) {
        super(context, resource, textViewResourceId, lists);
        this.fragment = fragment;
    }

    /** {@inheritDoc} */
    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    /** {@inheritDoc} */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    public View bindView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // The fragment must be attached when a row is built, otherwise getActivity returns
            // null.
            LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            row = inflater.inflate(R.layout.color_selector_row, parent, false);
        }
        TextView colorNameView = (TextView)row.findViewById(R.id.color_name);
        colorNameView.setText(getItem(position).getTitle());
        colorNameView.setTextColor(getContext().getResources().getColor(R.color.white));
        // The list's scheme name is looked up with findScheme, and the scheme's baseColor is
        // resolved as a colour resource.
        colorNameView.setBackgroundColor(getContext().getResources().getColor(
                TaskColors.getInstance().findScheme(getItem(position).getColorSchemeName()).baseColor));
        Typeface bebasTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/bebas_neue/BebasNeue.otf");
        colorNameView.setTypeface(bebasTypeface);
        return row;
    }
}
