/*
 * Renders navigation drawer rows, each with text and an icon, from the list given at construction.
 * Each bind attaches a click handler to the row container. The handler reports the row's position
 * and shown title to the registered OnDrawerClickListener, and does nothing when no listener is
 * set.
 */
package com.fennelix.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.models.DrawerModel;

import java.util.List;

public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.MyViewHolder> {

    private List<DrawerModel> drawerList;
    private OnDrawerClickListener onDrawerClickListener;

    public DrawerAdapter(List<DrawerModel> drawerList) {
        this.drawerList = drawerList;
    }

    public void setDrawerClickListener(OnDrawerClickListener onDrawerClickListener) {
        this.onDrawerClickListener = onDrawerClickListener;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_row_item_layout, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.title.setText(drawerList.get(position).getDrawerText());
        holder.drawerIconImageView.setImageResource(drawerList.get(position).getIconResource());

        // The position is captured once at bind time, and the click handler reports this value. A
        // recycled row gets a new handler and position when it is bound again.
        final int itemPosition = holder.getAdapterPosition();

        holder.drawerContainerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDrawerClickListener != null) {
                    // Passes the text currently in the title view, which is the DrawerModel text
                    // set at bind.
                    onDrawerClickListener.onDrawerItemClicked(itemPosition, holder.title.getText().toString());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list from the constructor must be non-null, since size is called on it directly.
        return drawerList.size();
    }

    /**
     * Holds the looked-up row views so binds only set text, icon and click handler.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView drawerIconImageView, drawerIconSideIndex;
        public LinearLayout drawerContainerLayout;

        public MyViewHolder(View itemView) {
            super(itemView);
            drawerContainerLayout = (LinearLayout) itemView.findViewById(R.id.drawerContainerLayout);
            title = (TextView) itemView.findViewById(R.id.drawerItemText);
            drawerIconImageView = (ImageView) itemView.findViewById(R.id.drawerIconImageView);
        }
    }

    /**
     * Receives the clicked row's adapter position and its displayed title.
     */
    public interface OnDrawerClickListener {
        void onDrawerItemClicked(int position, String drawerText);
    }
}
