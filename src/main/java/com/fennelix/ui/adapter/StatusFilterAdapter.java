/*
 * Shows status filter rows, each with an icon and a label taken from a DrawerModel. The row whose
 * label equals the stored previous status gets a check icon. Binding writes the label into the
 * row's tag and the position into its view id, and the shared click listener reads both back and
 * passes them to OnItemClickListener. selectedItemIndex takes a status string, not an index, and
 * the check mark moves only when rows are bound again.
 */
package com.fennelix.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DrawerModel;

import java.util.List;

public class StatusFilterAdapter extends RecyclerView.Adapter<StatusFilterAdapter.MyViewHolder> {

    LogFactory.Log log = LogFactory.getLog(StatusFilterAdapter.class);
    private final List<DrawerModel> drawerModelList;
    private final Context context;
    private String previousStatus;
    private int selectedItem;
    private OnItemClickListener onItemViewClickListener;

    public StatusFilterAdapter(Context context, List<DrawerModel> drawerModelList) {
        this.context = context;
        this.drawerModelList = drawerModelList;
    }

    public void setOnItemViewClickListener(OnItemClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    public void selectedItemIndex(String previousStatus) {
        this.previousStatus = previousStatus;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_status_filter_item_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        log.verbose("StatusFilterAdapter onBindViewHolder position: " + position);
        DrawerModel modelObj = drawerModelList.get(position);
        holder.statusFilterIcon.setImageResource(modelObj.getIconResource());
        holder.statusFilterTextView.setText(modelObj.getDrawerText());

        // The label is read back after setText, so the tag and the check comparison use the
        // displayed text rather than a resource id.
        String statusText = holder.statusFilterTextView.getText().toString();
        holder.itemView.setTag(statusText);
        // Overwriting the row view's id with its position lets the click listener recover the
        // position without a holder lookup.
        holder.itemView.setId(position);

        // The comparison ignores case; a null previousStatus matches no row, so no check mark
        // shows.
        if (statusText.equalsIgnoreCase(previousStatus)) {
            holder.checkedIconView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedIconView.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = v.getId();
            String status = (String) v.getTag();
            log.verbose("onItemViewClickListener status: " + status);
            if (onItemViewClickListener != null) {
                onItemViewClickListener.onItemClicked(pos, status);
            }
        }
    };

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        if (drawerModelList != null)
            return drawerModelList.size();
        else
            return 0;
    }

    public interface OnItemClickListener {
        void onItemClicked(int position, String itemName);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private final ImageView statusFilterIcon;
        private final TextView statusFilterTextView;
        private final ImageView checkedIconView;

        private MyViewHolder(View itemView) {
            super(itemView);
            statusFilterIcon = (ImageView) itemView.findViewById(R.id.statusFilterIcon);
            statusFilterTextView = (TextView) itemView.findViewById(R.id.statusFilterTextView);
            checkedIconView = (ImageView) itemView.findViewById(R.id.checkedIconView);
        }
    }

}
