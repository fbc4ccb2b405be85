/*
 * Shows appointment slots as formatted start times, adding the token count as "#n" when it is
 * above zero. Slots that are not available are greyed out and disabled. A tap sends the formatted
 * start time, not the slot model, to the OnItemClickListener.
 */
package com.fennelix.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.models.SlotDataModel;
import com.fennelix.utils.DateConversionUtils;

import java.util.List;

/**
 * Adapter for showing appointment slot time
 */
public class SlotTimeListAdapter extends RecyclerView.Adapter<SlotTimeListAdapter.MyViewHolder> {

    LogFactory.Log log = LogFactory.getLog(SlotTimeListAdapter.class);

    private final Context context;
    /**
     * Held by reference from the constructor. Later changes to the caller's list show only after
     * the adapter is notified.
     */
    private final List<SlotDataModel> slotDataModelList;
    private OnItemClickListener onItemClickListener;

    public SlotTimeListAdapter(Context context, List<SlotDataModel> slotDataModelList) {
        this.context = context;
        this.slotDataModelList = slotDataModelList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public SlotTimeListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_slot_time_item_row, parent, false);

        return new SlotTimeListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        log.verbose("SlotTimeListAdapter onBindViewHolder position: " + position);
        final SlotDataModel slotDataModel = slotDataModelList.get(position);
        // Converts 24-hour "HH:mm" to 12-hour "hh:mm a", so "14:30" becomes "02:30 PM" style text.
        // The callback later receives this same formatted string.
        final String startTimeFormatted = DateConversionUtils.convertSimpleDateFormat(slotDataModel.getStartTime(), "HH:mm", "hh:mm a");
        final int tokenCount = slotDataModel.getCount();
        // A count of 3 gives "02:30 PM #3". A count of zero or less shows the time alone.
        holder.slotTimeTextView.setText((tokenCount > 0) ? startTimeFormatted + " " + "#" + tokenCount : startTimeFormatted);
        holder.itemView.setTag(startTimeFormatted);
        // Enabled state and colour are set in both branches because holders are recycled. A
        // disabled row does not respond to taps.
        if (slotDataModel.isAvailable()) {
            holder.itemView.setEnabled(true);
            holder.slotTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.greyDark));
        } else {
            holder.itemView.setEnabled(false);
            holder.slotTimeTextView.setTextColor(ContextCompat.getColor(context, R.color.grey_light));
        }
        holder.itemView.setTag(startTimeFormatted);
        // One shared listener serves every row and reads the time back from the tag.
        holder.itemView.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String selectedTime = (String) view.getTag();
            if (onItemClickListener != null)
                onItemClickListener.onItemClicked(selectedTime);
        }
    };

    @Override
    public int getItemCount() {
        if (slotDataModelList != null)
            return slotDataModelList.size();
        return 0;
    }

    public interface OnItemClickListener {
        void onItemClicked(String selectedTime);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView slotTimeTextView;

        public MyViewHolder(View view) {
            super(view);
            slotTimeTextView = view.findViewById(R.id.slotTimeTextView);
        }
    }
}
