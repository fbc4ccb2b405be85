/*
 * Shows specializations that can be narrowed by a name search and toggled on or off by tapping.
 * The full list from setSpecializationList is kept apart from a working copy that the rows are
 * drawn from, so filter can rebuild the copy without changing the full list. Selection is keyed by
 * each item's local unique id rather than its row position, so a choice persists when filtering
 * moves rows around. Each toggle is reported to the OnClickListener as a selection or a removal.
 */
package com.fennelix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.SpecializationResponseView;

import java.util.ArrayList;
import java.util.List;

public class AddSpecializationAdapter
      extends RecyclerView.Adapter<AddSpecializationAdapter.ViewHolder> {

  LogFactory.Log log = LogFactory.getLog(AddSpecializationAdapter.class);

  private List<SpecializationResponseView.Specialization> specializationList;
  private List<SpecializationResponseView.Specialization> filterList;
  private Context context;
  private OnClickListener onClickListener;
  // Selected items, keyed by their local unique id.
  private SparseBooleanArray sparseBooleanArray = new SparseBooleanArray(0);

  public AddSpecializationAdapter(Context context) {
    this.context = context;
  }

  public void setSpecializationList(List<SpecializationResponseView.Specialization> specializationList) {
    this.specializationList = specializationList;

    // A fresh copy keeps filter's clear and addAll from altering the caller's list; a null
    // argument fails at addAll.
    filterList = new ArrayList<>();
    filterList.addAll(this.specializationList);
  }

  public void setOnClickListener(OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.adapter_add_speicalization_item_row, parent, false);

    return new ViewHolder(view);
  }

  // Toggles the selection of the clicked item and notifies the listener.
  private View.OnClickListener onItemClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      log.verbose("onClickListener");

      // The id was set to the item's local unique id in onBindViewHolder, so it matches the keys
      // stored in the array.
      int selectedId = view.getId();
      SpecializationResponseView.Specialization specialization = (SpecializationResponseView.Specialization) view.getTag();
      log.verbose("selected Id: " + selectedId + "specialization: " + specialization);

      // A missing key reads as false, so an item that was never tapped counts as unselected. The
      // row's check icon is not redrawn here; it shows the new state the next time the row is
      // bound.
      if (sparseBooleanArray.get(selectedId)) {
        sparseBooleanArray.delete(selectedId);
        if (onClickListener != null) {
          onClickListener.onItemRemoved(specialization);
        }
      } else {
        sparseBooleanArray.put(selectedId, true);
        if (onClickListener != null) {
          onClickListener.onItemSelected(specialization);
        }
      }
    }
  };

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {

    log.verbose("onBindViewHolder position: " + position);

    SpecializationResponseView.Specialization specialization = filterList.get(position);

    int adapterId = specialization.getLocalUniqueId();
    log.verbose("specialization: " + specialization + " name: " + specialization.getName());
    holder.specializationText.setText(specialization.getName());
    if (sparseBooleanArray.get(adapterId)) {
      holder.checkedIcon.setVisibility(View.VISIBLE);
    } else {
      holder.checkedIcon.setVisibility(View.GONE);
    }

    // With the id on the row view and the item in its tag, the one shared click listener can serve
    // every row without looking up positions.
    holder.itemView.setId(adapterId);
    holder.itemView.setTag(specialization);

    holder.itemView.setOnClickListener(onItemClickListener);
  }

  @Override
  public int getItemCount() {
    if (filterList != null) {
      return filterList.size();
    }

    return 0;
  }

  // Filters by name on a background thread, then refreshes on the UI thread.
  public void filter(final String text) {

    new Thread(new Runnable() {
      @Override
      public void run() {
        // Does nothing until setSpecializationList has run. The context passed to the constructor
        // must be an Activity, because the result is posted through its UI thread.
        if (filterList != null) {
          final List<SpecializationResponseView.Specialization> result = new ArrayList<>();

          // An empty or null query restores every item. Otherwise a case-insensitive substring
          // test is used, so "card" keeps "Cardiology".
          if (TextUtils.isEmpty(text)) {
            result.addAll(specializationList);
          } else {
            for (SpecializationResponseView.Specialization specialization : specializationList) {
              if (specialization.getName().toLowerCase().contains(text.toLowerCase())) {
                result.add(specialization);
              }
            }
          }

          ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // The background thread only reads the full list and builds the result in a local
              // list, so the list the RecyclerView reads from is changed only here, on the UI
              // thread. If searches overlap, each posts its own result, and the last one posted
              // stays shown.
              filterList.clear();
              filterList.addAll(result);
              notifyDataSetChanged();
            }
          });
        }
      }
    }).start();

  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    private final TextView specializationText;
    private final ImageView checkedIcon;

    public ViewHolder(View itemView) {
      super(itemView);

      specializationText = (TextView) itemView.findViewById(R.id.specializationText);
      checkedIcon = (ImageView) itemView.findViewById(R.id.checkedIcon);
    }
  }

  public interface OnClickListener {
    void onItemSelected(SpecializationResponseView.Specialization specialization);

    void onItemRemoved(SpecializationResponseView.Specialization specialization);
  }
}
