/*
 * Shows a list of patients as selectable rows and reports the tapped patient to a registered
 * listener. setPatientList supplies the data and resets the selection. onBindViewHolder fills each
 * row, stamps the row view with its position as id and its Patient as tag, and attaches one shared
 * click handler. That handler reads both values back from the clicked view, records the position
 * as the single selected entry in a SparseBooleanArray, and forwards the patient. The selection
 * array is shared state that each bind reads again to show or hide the check icon.
 */
package com.fennelix.ui.adapter;

import com.fennelix.app.Constants;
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
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.utils.GlideUtils;

import java.util.List;

public class ExistingUserPatientListAdapter extends RecyclerView.Adapter<ExistingUserPatientListAdapter.MyViewHolder> {

    LogFactory.Log log = LogFactory.getLog(ExistingUserPatientListAdapter.class);
    private List<Patient> patientList;
    private final Context context;
    private OnItemClickListener onItemClickListener;
    /**
     * Maps row position to checked state. Absent keys read as false, so an empty array means no
     * row is checked, and the click handler keeps at most one true entry.
     */
    private SparseBooleanArray sparseBooleanArray = new SparseBooleanArray(0);

    public ExistingUserPatientListAdapter(Context context) {
        this.context = context;
    }

    public void setPatientList(List<Patient> patientList) {
        this.patientList = patientList;
        // Selection is keyed by position, so without this a new list would inherit the checked row
        // of the old one at the same index.
        sparseBooleanArray.clear();
    }

    public interface OnItemClickListener {
        void onItemClicked(Patient patient);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_existing_user_patient_list_item_row, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private final TextView patientNameText;
        private final TextView patientNoText;
        private final ImageView checkedIcon;
        private final ImageView patientIcon;

        public MyViewHolder(View view) {
            super(view);
            patientNameText = (TextView) view.findViewById(R.id.patientNameText);
            patientNoText = (TextView) view.findViewById(R.id.patientNoText);
            checkedIcon = (ImageView) view.findViewById(R.id.checkedIcon);
            patientIcon = (ImageView) view.findViewById(R.id.patientIcon);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        log.verbose("ExistingUserPatientListAdapter onBindViewHolder position: " + position);
        // Only reached for positions below getItemCount, which is 0 while patientList is null, so
        // setPatientList has run before any bind.
        final Patient patient = patientList.get(position);
        log.verbose("ExistingUserPatientListAdapter patient: " + patient + "position: " + position);
        holder.patientNameText.setText(patient.getFullName());
        holder.patientNoText.setText(patient.getNumber());
        if(sparseBooleanArray.get(position)) {
            holder.checkedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkedIcon.setVisibility(View.GONE);
        }
        // The position is stored as the view id and the patient as the tag so the shared click
        // handler can recover both from the clicked view alone; binding position 2 gives the row
        // id 2.
        holder.itemView.setId(position);
        holder.itemView.setTag(patient);

        final String imageUrl = Constants.PROFILE_PIC_BASE_URL + patient.getProfilePic();
        log.verbose("imageUrl: " + imageUrl);
        final String gender = patient.getGender();
        // The placeholder is chosen from gender: "male" in any case gives the male icon, any
        // other non-empty value gives the female icon, and no gender the generic icon.
        if (!TextUtils.isEmpty(gender)) {
            GlideUtils.showRoundedGlideImageWithProgress(context, holder.patientIcon, imageUrl,
                    (gender.equalsIgnoreCase("male")) ?
                            R.drawable.default_user_male_icon : R.drawable.default_user_female_icon,
                    false, null);
        } else {
            GlideUtils.showRoundedGlideImageWithProgress(context, holder.patientIcon, imageUrl,
                    R.drawable.default_user_icon, false, null);
        }
        // One listener instance serves every row and depends on the id and tag set above.
        holder.itemView.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            log.verbose("onClickListener");

            final int selectedId = v.getId();
            final Patient patient = (Patient) v.getTag();
            log.verbose("selected Id: " + selectedId + "patient: " + patient);

            // Clearing first makes selection single-choice: tapping row 2 and then row 5 leaves
            // only {5: true}. Check icons change only when rows are next bound, since
            // onBindViewHolder is where the array is read.
            sparseBooleanArray.clear();
            sparseBooleanArray.put(selectedId, true);

            // The selection is recorded even when no listener is registered.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClicked(patient);
            }
        }
    };

    @Override
    public int getItemCount() {
        if (patientList != null) {
            return patientList.size();
        }
        return 0;
    }
}
