/*
 * Feeds a dropdown of appointment status strings in which entries before enabledPosition are shown
 * in a light grey and cannot be picked. For example, with enabledPosition 2, rows 0 and 1 are
 * disabled and rows 2 onward are dark grey and selectable. getView and getDropDownView build rows
 * the same way through rowView, and isEnabled applies the same cut-off.
 */
package com.fennelix.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;

import java.util.List;

public class AppointmentStatusAdapter extends ArrayAdapter<String> {
    LogFactory.Log log = LogFactory.getLog(AppointmentStatusAdapter.class);

    private final Context context;
    private final int resourceId;
    private final int textViewId;
    private LayoutInflater layoutInflater;
    private final List<String> list;
    /**
     * Stays -1 with the four-argument constructor, so every position is at or above it and all
     * items are enabled.
     */
    private int enabledPosition = -1;

    public AppointmentStatusAdapter(Context context, int resource, int textViewResourceId, List<String> list) {
        super(context, resource, textViewResourceId, list);

        this.context = context;
        this.resourceId = resource;
        this.textViewId = textViewResourceId;
        this.list = list;
    }

    public AppointmentStatusAdapter(Context context, int resource, int textViewResourceId, List<String> list,
                                    int enablePosition) {
        super(context, resource, textViewResourceId, list);

        this.context = context;
        this.resourceId = resource;
        this.textViewId = textViewResourceId;
        this.list = list;
        this.enabledPosition = enablePosition;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return rowView(convertView, position);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return rowView(convertView, position);
    }

    /**
     * Inflates the given layout only when there is no recycled view and caches its TextView in a
     * ViewHolder stored as the row tag. Recycled rows reuse that holder, so convertView must come
     * from this adapter.
     */
    private View rowView(View convertView, int position) {
        final String item = getItem(position);
        View rowview = convertView;
        log.verbose("product inventory position: " + position);

        AppointmentStatusAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new AppointmentStatusAdapter.ViewHolder();
            // Get new layout inflater instance.
            layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the row view
            rowview = layoutInflater.inflate(resourceId,
                    null, false);
            // Get the text view reference.
            viewHolder.text1 = (TextView) rowview.findViewById(textViewId);
            // Set the holder to the row view.
            rowview.setTag(viewHolder);
        } else {
            viewHolder = (AppointmentStatusAdapter.ViewHolder) convertView.getTag();
        }
        // The text colour is set on every call, not just at inflation, so a recycled row always
        // reflects its new position's enabled state.
        viewHolder.text1.setText(item);

        //set items disable and enable
        viewHolder.text1.setTextColor(position >= enabledPosition ? ContextCompat.getColor(context, R.color.greyDark) : ContextCompat.getColor(context, R.color.grey_lighter));
        return rowview;
    }

    @Override
    public boolean isEnabled(int position) {
        // Uses the same cut-off as the colouring. For a position below enabledPosition, false is
        // returned, so the spinner will not allow it to be selected.
        if (position < enabledPosition) {
            // not enable
            return false;
        } else {
            return true;
        }
    }

    public class ViewHolder {
        TextView text1;
    }
}
