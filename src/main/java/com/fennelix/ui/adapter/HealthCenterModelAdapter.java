/*
 * Lists the health centers attached to a doctor, one row each with logo and name, and passes the
 * tapped entry to a registered listener. setHealthCenterModelList supplies the list.
 * onBindViewHolder reads the nested HealthCenter of each entry for display and stores the whole
 * DoctorHealthCenters entry as the row tag. A single shared click handler reads that tag back and
 * forwards it, so the listener receives the outer entry, not just the HealthCenter.
 */
package com.fennelix.ui.adapter;

import com.fennelix.app.Constants;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.HealthCenterAttachedToDoctorResponseView;
import com.fennelix.utils.GlideUtils;

import java.util.List;

public class HealthCenterModelAdapter extends RecyclerView.Adapter<HealthCenterModelAdapter.MyViewHolder> {

    LogFactory.Log log = LogFactory.getLog(HealthCenterModelAdapter.class);
    /**
     * Stays null until setHealthCenterModelList is called. getItemCount treats null as an empty
     * list, so no row is bound before then.
     */
    private List<HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters> doctorHealthCentersList;
    private Context context;
    private OnHealthCenterClickListener onHealthCenterClickListener;

    public HealthCenterModelAdapter(Context context) {
        this.context = context;
    }

    public void setHealthCenterModelList(List<HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters> doctorHealthCentersList) {
        this.doctorHealthCentersList = doctorHealthCentersList;
    }

    public interface OnHealthCenterClickListener {
        public void onHealthCenterClicked(HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters doctorHealthCenters);
    }

    public void setOnHealthCenterClickListener(OnHealthCenterClickListener onHealthCenterClickListener) {
        this.onHealthCenterClickListener = onHealthCenterClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_health_center_item_row, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView healthCenterText;
        private final ImageView healthCenterIcon;

        public MyViewHolder(View view) {
            super(view);
            healthCenterText = (TextView) view.findViewById(R.id.healthCenterText);
            healthCenterIcon = (ImageView) view.findViewById(R.id.healthCenterIcon);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        log.verbose("onBindViewHolder position: " + position);
        final HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters docHealthCentersModel = doctorHealthCentersList.get(position);
        // Every entry must return a non-null HealthCenter, because its logo and name are read here
        // with no check.
        HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters.HealthCenter healthCenter = doctorHealthCentersList.get(position).getHealthCenter();
        log.verbose("healthCenter: " + healthCenter);

        // The logo path is appended to the base URL and loaded with health_center_address_icon as
        // the placeholder.
        final String logoUrl = Constants.PROFILE_PIC_BASE_URL + healthCenter.getLogo();
        log.verbose("healthCenter logoUrl: " + logoUrl);

        if(!TextUtils.isEmpty(logoUrl)) {
            GlideUtils.showRoundedGlideImageWithProgress(context, holder.healthCenterIcon, logoUrl,
                    R.drawable.health_center_address_icon, true, null);
        }
        holder.healthCenterText.setText(healthCenter.getName());

        // The tag carries the outer entry so the shared onClickListener can recover it without
        // knowing the row position.
        holder.itemView.setTag(docHealthCentersModel);
        holder.itemView.setOnClickListener(onClickListener);
    }

    /**
     * One instance serves every row. Taps are dropped while no listener is set.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters doctorHealthCenters =
                    (HealthCenterAttachedToDoctorResponseView.Data.DoctorHealthCenters) v.getTag();

            if (onHealthCenterClickListener != null) {
                onHealthCenterClickListener.onHealthCenterClicked(doctorHealthCenters);
            }
        }
    };

    @Override
    public int getItemCount() {
        if (doctorHealthCentersList != null) {
            return doctorHealthCentersList.size();
        }
        return 0;
    }
}
