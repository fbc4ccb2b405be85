/*
 * Backs an autocomplete-style list of specializations. getView shows each item's name in a
 * TextView and forwards taps on that text to the registered OnClickListener, while nameFilter
 * narrows the shown entries by name prefix. The adapter keeps two lists: items, which is the list
 * given to the superclass and which clear() and add() rewrite on each filter pass, and itemsAll, a
 * copy made in the constructor that every filter pass searches. Because each search starts from
 * itemsAll, a shorter prefix can bring back entries that an earlier, longer prefix removed.
 */
package com.fennelix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.rest.models.responses.SpecializationResponseView;

import java.util.ArrayList;
import java.util.List;

public class SpecializationAdapter extends ArrayAdapter<SpecializationResponseView.Specialization> {
    private final String MY_DEBUG_TAG = "SpecializationAdapter";
    private List<SpecializationResponseView.Specialization> items;
    private List<SpecializationResponseView.Specialization> itemsAll;
    private int viewResourceId;
    private OnClickListener onClickListener;

    public SpecializationAdapter(Context context, int viewResourceId, ArrayList<SpecializationResponseView.Specialization> items) {
        super(context, viewResourceId, items);
        this.items = items;
        // The copy is taken only here, so entries added to items later are never searched by the
        // filter.
        this.itemsAll = (List<SpecializationResponseView.Specialization>) items.clone();
        this.viewResourceId = viewResourceId;
    }

    public void setOnSpecializationClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(viewResourceId, null);
        }
        // items holds only the current filter result, so position indexes into the filtered
        // entries, not the full set.
        SpecializationResponseView.Specialization specialization = items.get(position);
        if (specialization != null) {
            TextView specializationTextView = (TextView) v.findViewById(R.id.specializationText);
            if (specializationTextView != null) {
                specializationTextView.setText(specialization.getName());
                // Storing the model as the view tag lets the single shared onTextClickListener
                // find out which specialization was tapped without knowing its position.
                specializationTextView.setTag(specialization);
                specializationTextView.setOnClickListener(onTextClickListener);
            }
        }
        return v;
    }

    /**
     * One listener instance serves every row; a tap is ignored when no OnClickListener has been
     * registered.
     */
    View.OnClickListener onTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SpecializationResponseView.Specialization specialization = (SpecializationResponseView.Specialization) v.getTag();
            if (onClickListener != null) {
                onClickListener.onViewClicked(specialization);
            }
        }
    };

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // When a suggestion is chosen, the text field shows the specialization's name rather
            // than the object's toString output.
            return ((SpecializationResponseView.Specialization) (resultValue)).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            if (constraint != null) {
                List<SpecializationResponseView.Specialization> suggestions = new ArrayList<>();
                for (SpecializationResponseView.Specialization specialization : itemsAll) {
                    if (specialization.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(specialization);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<SpecializationResponseView.Specialization> filteredList = (ArrayList<SpecializationResponseView.Specialization>) results.values;
            if (results != null && results.count > 0) {
                clear();
                for (SpecializationResponseView.Specialization c : filteredList) {
                    add(c);
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Callback that receives the tapped specialization model.
     */
    public interface OnClickListener {
        void onViewClicked(SpecializationResponseView.Specialization specialization);
    }
}
