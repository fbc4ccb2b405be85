/*
 * Renders clinic time schedules, one row per entry with its day label, its from–to time span and a
 * cancel image. The caller supplies the list through setTimeScheduleList, which does not notify
 * the view, so the caller must trigger a refresh afterwards. Until a list is set, the adapter
 * reports zero rows. One shared click listener turns a tap on any row's cancel image into a call
 * to the registered OnCancelClickListener with that row's position, and leaves removing the entry
 * to the caller.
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
import com.fennelix.models.TimeScheduleModel;
import com.fennelix.utils.DateConversionUtils;

import java.util.List;

public class AddClinicTimeScheduleAdapter
      extends RecyclerView.Adapter<AddClinicTimeScheduleAdapter.MyViewHolder> {

  LogFactory.Log log = LogFactory.getLog(AddClinicTimeScheduleAdapter.class);

  private List<TimeScheduleModel> timeScheduleList;
  private Context context;

  public AddClinicTimeScheduleAdapter(Context context) {
    this.context = context;
  }

  public void setTimeScheduleList(List<TimeScheduleModel> timeScheduleList) {
    this.timeScheduleList = timeScheduleList;
  }

  /**
   * Optional; while it is null, taps on cancel images are ignored.
   */
  private OnCancelClickListener onCancelClickListener;

  public void setOnCancelListener(OnCancelClickListener onCancelClickListener) {
    this.onCancelClickListener = onCancelClickListener;
  }

  // The cancel image carries the adapter position of its row as tag.
  private View.OnClickListener onClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (onCancelClickListener != null) {
        // The tag was stored as an int in onBindViewHolder, so it unboxes here to the position
        // recorded at the row's last bind.
        int position = (int) v.getTag();
        onCancelClickListener.onCancelButtonClicked(position);
      }
    }
  };

  @Override
  public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.adapter_add_clinic_time_schedule_item_row, parent, false);

    return new MyViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(MyViewHolder holder, int position) {

    log.verbose("onBindViewHolder position: " + position);

    TimeScheduleModel timeSchedule = timeScheduleList.get(position);

    log.verbose("time schedule: " + timeSchedule);

    String day = timeSchedule.getLabelLocalUseOnly();
    String fromTime = timeSchedule.getFromTime();
    String toTime = timeSchedule.getToTime();
    // The patterns ask for a 24-hour value such as 14:30 to come back in 12-hour form with a
    // marker, such as 02:30 PM.
    String formatFromTime = DateConversionUtils.convertSimpleDateFormat(fromTime, "HH:mm", "hh:mm a");
    String formatToTime = DateConversionUtils.convertSimpleDateFormat(toTime, "HH:mm", "hh:mm a");

    log.verbose("day week local use " + day +
          " fromTime: " + fromTime + " toTime: " + toTime);

    holder.dayTextView.setText(day);
    String strFormattedTiming = formatFromTime + " - " + formatToTime;
    holder.timeTextView.setText(strFormattedTiming);
    // The position is fixed when the row is bound, so after an entry is removed the remaining rows
    // must be rebound for their tags to match the list again.
    holder.cancelImage.setTag(holder.getAdapterPosition());
    holder.cancelImage.setOnClickListener(onClickListener);
  }

  @Override
  public int getItemCount() {
    if (timeScheduleList != null) {
      return timeScheduleList.size();
    }
    return 0;
  }

  public class MyViewHolder extends RecyclerView.ViewHolder {
    private final TextView dayTextView;
    private final TextView timeTextView;
    private final ImageView cancelImage;

    public MyViewHolder(View itemView) {
      super(itemView);

      dayTextView = (TextView) itemView.findViewById(R.id.dayTextView);
      timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
      cancelImage = (ImageView) itemView.findViewById(R.id.cancelImage);

    }
  }

  public interface OnCancelClickListener {
    void onCancelButtonClicked(int position);
  }
}
