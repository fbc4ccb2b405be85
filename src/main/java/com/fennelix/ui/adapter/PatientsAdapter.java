/*
 * Lists patients with name, number, city and photo, and routes taps on each row either to a
 * listener or to the phone dialer. onBindViewHolder tags the row and its four action icons with
 * the Patient and gives them one shared click handler. That handler forwards the patient together
 * with the clicked view's id, so the listener tells the actions apart by id. The patient number
 * view is tagged with the number string and opens the dialer directly. Each row shows or hides its
 * prescription icon based on the group name and staff permissions held in the app's default shared
 * preferences.
 */
package com.fennelix.ui.adapter;

import com.fennelix.app.Constants;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.utils.GlideUtils;

import java.util.Arrays;
import java.util.List;

public class PatientsAdapter extends RecyclerView.Adapter<PatientsAdapter.MyViewHolder> {

    LogFactory.Log log = LogFactory.getLog(PatientsAdapter.class);
    private List<Patient> patientList;
    private final Context context;
    private OnItemClickListener onItemClickListener;

    public PatientsAdapter(Context context) {
        this.context = context;
    }

    public void setPatientList(List<Patient> patientList) {
        this.patientList = patientList;
    }

    public interface OnItemClickListener {

        void onItemClicked(Patient patient, int viewId);

        /**
         * Receives an empty imageUrl when the patient has no profile picture, along with the name
         * and gender so a fallback can be chosen.
         */
        void onProfileImageClicked(ImageView ivProfileImage, String imageUrl, String patientName, String gender);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_patient_list_item_row, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView patientNameText;
        private final TextView patientNoText;
        private final TextView patientAddressText;
        private final ImageView profileImageView;
        private final ProgressBar profileImageProgressBar ;
        private final ImageView newRxImageView;
        private final ImageView newApptImageView;
        private final ImageView newDocImageView;
        private final ImageView messageImageView;

        public MyViewHolder(View view) {
            super(view);
            patientNameText = (TextView) view.findViewById(R.id.patientNameText);
            patientNoText = (TextView) view.findViewById(R.id.patientNoText);
            patientAddressText = (TextView) view.findViewById(R.id.patientAddressText);
            profileImageView = (ImageView) view.findViewById(R.id.profileImageView);
            profileImageProgressBar = (ProgressBar) view.findViewById(R.id.profileImageProgressBar);
            newRxImageView = (ImageView) view.findViewById(R.id.newRxImageView);
            newApptImageView = (ImageView) view.findViewById(R.id.newApptImageView);
            newDocImageView = (ImageView) view.findViewById(R.id.newDocImageView);
            messageImageView = (ImageView) view.findViewById(R.id.messageImageView);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        log.verbose("onBindViewHolder position: " + position);
        final Patient patient = patientList.get(position);
        log.verbose("onBindViewHolder patient: " + patient);

        final String fullName = patient.getFullName();
        holder.patientNameText.setText(fullName);
        holder.patientNoText.setText(patient.getNumber());
        // OR-ing keeps the view's existing paint flags and only adds the underline that marks the
        // number as tappable.
        holder.patientNoText.setPaintFlags(holder.patientNoText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        final String city = patient.getCity();
        // A null or empty city shows the text_na string instead.
        holder.patientAddressText.setText(TextUtils.isEmpty(city) ? context.getString(R.string.text_na) : city);

        final String profilePic = patient.getProfilePic();
        // When profilePic is empty the URL is the bare host prefix. For that reason the click
        // handler below tests profilePic, not imageUrl.
        final String imageUrl = Constants.PROFILE_PIC_BASE_URL + profilePic;
        log.verbose("imageUrl: " + imageUrl);
        final String gender = patient.getGender();
        // A "male" gender in any case gives the male placeholder, other non-empty values the
        // female one, and none the generic icon. The row's progress bar is passed to the loader.
        if (!TextUtils.isEmpty(gender)) {
            GlideUtils.showRoundedGlideImageWithProgress(context, holder.profileImageView, imageUrl,
                    (gender.equalsIgnoreCase("male")) ?
                            R.drawable.default_user_male_icon : R.drawable.default_user_female_icon,
                    false, holder.profileImageProgressBar);
        } else {
            GlideUtils.showRoundedGlideImageWithProgress(context, holder.profileImageView, imageUrl,
                    R.drawable.default_user_icon, false, holder.profileImageProgressBar);
        }

        holder.itemView.setTag(patient);
        holder.newRxImageView.setTag(patient);
        holder.newApptImageView.setTag(patient);
        holder.newDocImageView.setTag(patient);
        holder.messageImageView.setTag(patient);
        // The number view holds a String tag, not a Patient, because onPatientNoClickListener
        // casts its tag to String.
        holder.patientNoText.setTag(patient.getNumber());

        // The row and the four icons share onClickListener. The listener receives the clicked
        // view's id as viewId, which is how it tells which of these views was tapped.
        holder.itemView.setOnClickListener(onClickListener);
        holder.newRxImageView.setOnClickListener(onClickListener);
        holder.newApptImageView.setOnClickListener(onClickListener);
        holder.newDocImageView.setOnClickListener(onClickListener);
        holder.messageImageView.setOnClickListener(onClickListener);
        holder.patientNoText.setOnClickListener(onPatientNoClickListener);

        final String groupName = App.get().getDefaultAppSharedPreferences().getString("group_name", "");
        // An empty preference splits to one empty string, so a staff user with no stored
        // permissions has the Rx icon hidden. For example, "appointment,prescription" splits into
        // two entries and keeps the icon visible for staff. Any group other than "staff" always
        // shows it. Entries must match exactly, so " prescription" with a leading space does not
        // count.
        final String[] permissions = App.get().getDefaultAppSharedPreferences().getString("staff_permission", "").split(",");
        if ("staff".equals(groupName) && !Arrays.asList(permissions).contains("prescription")) {
            //group is staff and user does not have prescription permission
            holder.newRxImageView.setVisibility(View.GONE);
        } else {
            // Set in both branches because holders are reused and may still carry the hidden state
            // from an earlier row.
            holder.newRxImageView.setVisibility(View.VISIBLE);
        }

        // Created on each bind so it captures this row's profilePic, imageUrl and fullName.
        holder.profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ImageView imageView = (ImageView) v;
                if (onItemClickListener != null) {
                    if (!TextUtils.isEmpty(profilePic)) {
                        onItemClickListener.onProfileImageClicked(imageView, imageUrl, fullName, patient.getGender());
                    } else {
                        onItemClickListener.onProfileImageClicked(imageView, "", fullName, patient.getGender());
                    }
                }
            }
        });
    }

    private View.OnClickListener onPatientNoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final String patientNo = (String) v.getTag();
            log.verbose("On patient no clicked: " + patientNo);
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call
            // itself.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + patientNo));
            context.startActivity(intent);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            log.verbose("onClickListener");

            if (onItemClickListener != null) {
                final Patient patient = (Patient) v.getTag();
                onItemClickListener.onItemClicked(patient, v.getId());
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
