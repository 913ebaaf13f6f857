/*
 * Renders an array of ColorScheme values as rows that show each scheme's name in white text on the
 * scheme's base colour. The closed spinner and its drop-down list use the same row, because both
 * view callbacks go through bindView. bindView reuses a recycled row when one is given and
 * otherwise inflates color_selector_row.
 */
package ca.rentatia.taskableandroid.android;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.rentatia.taskableandroid.R;
import ca.rentatia.taskableandroid.api.ColorScheme;

public class ColorOptionAdapter extends ArrayAdapter<ColorScheme> {

    public ColorOptionAdapter(Context context, int resource, int textViewResourceId, ColorScheme[] schemes, LayoutInflater inflater) {
        super(context, resource, textViewResourceId, schemes);
    }

    /** {@inheritDoc} */
    @Override public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position,convertView,parent);
    }

    /** {@inheritDoc} */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position,convertView,parent);
    }

    public View bindView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // The context given to the constructor must be an Activity, or this cast throws
            // ClassCastException on the first inflation.
            LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
            row = inflater.inflate(R.layout.color_selector_row, parent, false);
        }
        TextView colorNameView = (TextView)row.findViewById(R.id.color_name);
        // baseColor is passed to getColor, so it holds a colour resource id rather than an ARGB
        // value.
        colorNameView.setText(getItem(position).name);
        colorNameView.setTextColor(getContext().getResources().getColor(R.color.white));
        colorNameView.setBackgroundColor(getContext().getResources().getColor(getItem(position).baseColor));
        return row;
    }
}
