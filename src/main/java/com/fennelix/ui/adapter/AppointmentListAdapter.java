/*
 * Binds a list of appointments into RecyclerView rows that show patient details, the appointment
 * time (with the date on screens other than AppointmentsActivity), a coloured status badge and
 * action icons. addAppointmentListData supplies both the list and the caller's screen name.
 * onBindViewHolder reads both, so they must be set before the RecyclerView binds, and the caller
 * has to trigger the refresh because this adapter never calls a notify method. Each bind stores
 * the row position as the ID of every action icon and the Appointment as the row tag. The click
 * listeners read these back to find the appointment and forward it to OnStatusChangeListener or
 * OnItemClickListener.
 */
package com.fennelix.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.rest.models.responses.Appointment;
import com.fennelix.rest.models.responses.DoctorHealthCentersResponseView;
import com.fennelix.rest.models.responses.Patient;
import com.fennelix.ui.activity.AppointmentsActivity;
import com.fennelix.utils.DateConversionUtils;

import java.util.Arrays;
import java.util.List;

public class AppointmentListAdapter extends RecyclerView.Adapter<AppointmentListAdapter.MyViewHolder> {
    LogFactory.Log log = LogFactory.getLog(AppointmentListAdapter.class);

    private final Context context;
    private List<Appointment> appointmentList;
    /**
     * Overwritten on every bind, so it holds the last bound row, not the clicked one. Click
     * handlers therefore rely on view IDs and tags instead of this field.
     */
    private Appointment appointment;
    private OnStatusChangeListener onStatusChangeListener;
    /**
     * Compared with AppointmentsActivity's simple name. A match shows time only and allows the
     * prescription icon; any other value shows date plus time and hides it. A null value here
     * throws at the first bind.
     */
    private String simpleName;
    private int backgroundColor = ContextCompat.getColor(App.get(), R.color.colorPrimaryDark);
    private OnItemClickListener onItemClickListener;

    public AppointmentListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list object itself, so later changes the caller makes to it are seen at the
     * next bind. Nothing is redrawn until the caller notifies the RecyclerView.
     */
    public void addAppointmentListData(List<Appointment> appointmentList, String simpleName) {
        this.appointmentList = appointmentList;
        this.simpleName = simpleName;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener onStatusChangeListener) {
        this.onStatusChangeListener = onStatusChangeListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_appointment_list_item_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        log.verbose("AppointmentListAdapter position " + position);
        appointment = appointmentList.get(position);
        log.verbose("AppointmentListAdapter appointment " + appointment);
        Patient patient = appointment.getPatient();
        log.verbose("AppointmentListAdapter patient " + patient);

        // The health centre is only logged here, but the call still requires
        // getDoctorHealthCentersResponseView to be non-null.
        DoctorHealthCentersResponseView.HealthCenter healthCenterModel = appointment.getDoctorHealthCentersResponseView().getHealthCenter();
        log.verbose("AppointmentListAdapter healthCenterModel " + healthCenterModel);

        String text_na = context.getString(R.string.text_na);
        String firstName = patient.getFirstName();
        String lastName = patient.getLastName();
        String email = patient.getEmail();
        String number = patient.getNumber();
        String status = appointment.getStatus();
        String reason = appointment.getReason();

        // TextUtils.isEmpty is true for both null and "", so missing patient fields show the
        // text_na placeholder instead of a blank.
        holder.textFirstName.setText(TextUtils.isEmpty(firstName) ? text_na : firstName);
        holder.lastNameText.setText(TextUtils.isEmpty(lastName) ? text_na : lastName);
        holder.textEmail.setText(TextUtils.isEmpty(email) ? text_na : email);
        holder.textNumber.setText(TextUtils.isEmpty(number) ? text_na : number);
        holder.textReason.setText(TextUtils.isEmpty(reason) ? text_na : reason);

        String time = appointment.getTime();

        log.verbose("current Format time: " + time);
        // On the appointments screen the date is hidden and only the time is converted from
        // HH:mm:ss to hh:mm a, so a stored 14:30:00 reads as 02:30 PM.
        if (simpleName.equals(AppointmentsActivity.class.getSimpleName())) {
            holder.dateTimeTextView.setVisibility(View.GONE);
            String convertedFormat = DateConversionUtils
                    .convertSimpleDateFormat(time, "HH:mm:ss", "hh:mm a");
            log.verbose("convertedFormat Format time: " + convertedFormat);
            holder.textTime.setText(TextUtils.isEmpty(convertedFormat) ? text_na : convertedFormat);
        } else {
            String date = appointment.getDate();
            holder.dateTimeTextView.setVisibility(View.VISIBLE);
            // The date is reordered from yyyy-MM-dd to dd-MM-yyyy. In this branch textTime shows
            // the date and dateTimeTextView shows the converted time, the reverse of what the
            // names suggest.
            date = DateConversionUtils.convertSimpleDateFormat(date, "yyyy-MM-dd", "dd-MM-yyyy");
            String convertedFormat = DateConversionUtils
                    .convertSimpleDateFormat(time, "HH:mm:ss", "hh:mm a");
            log.verbose("convertedFormat Format time: " + convertedFormat);
            holder.textTime.setText(TextUtils.isEmpty(date) ? text_na : date);
            holder.dateTimeTextView.setText(TextUtils.isEmpty(convertedFormat) ? text_na : convertedFormat);
        }
        // Runs before the button logic. It throws on an empty status because it takes the first
        // character.
        checkStatusAndShowStatusIcon(holder, status);
        // These tags are passed unchanged as the new status string to onStatusChangeButtonClicked,
        // so they must match the status values the listener expects.
        holder.cancelImageView.setTag("cancel");
        holder.completeImageView.setTag("complete");
        // The adapter position is stored as each icon's view ID, and the listeners use it as an
        // index into appointmentList. It is rewritten on every bind so recycled rows point at
        // their current item. The list must not shrink or reorder without a rebind.
        holder.newBillingImageView.setId(position);
        holder.cancelImageView.setId(position);
        holder.completeImageView.setId(position);
        holder.rescheduleImageView.setId(position);
        holder.prescImageView.setId(position);
        holder.newBillingImageView.setOnClickListener(onNewBillingClickListener);
        holder.cancelImageView.setOnClickListener(onStatusIconClickListener);
        holder.completeImageView.setOnClickListener(onStatusIconClickListener);
        holder.rescheduleImageView.setOnClickListener(onRescheduleBtnClickListener);
        holder.prescImageView.setOnClickListener(onPrescriptionBtnClickListener);

        String groupName = App.get().getDefaultAppSharedPreferences().getString("group_name", "");
        // staff_permission is a comma-separated string. Entries are not trimmed, so "a,
        // prescription" with a space would not match. An empty preference splits to a single empty
        // entry.
        String[] staffPermission = App.get().getDefaultAppSharedPreferences().getString("staff_permission", "").split(",");

        // Staff accounts lacking the prescription permission never see the icon. Everyone else
        // sees it only on the AppointmentsActivity screen.
        if ("staff".equals(groupName) && !Arrays.asList(staffPermission).contains("prescription")) {
            holder.prescImageView.setVisibility(View.GONE);
        } else {
            holder.prescImageView.setVisibility(simpleName.equals(AppointmentsActivity.class.getSimpleName()) ? View.VISIBLE : View.GONE);
        }

        // Resets and re-enables the cancel, complete and reschedule icons from the status. The
        // date check below runs afterwards so it can still disable rescheduling.
        checkStatusAndEnableStatusButtons(holder, status);

        //for reschedule button, current app date and time should be less than appointment date time
        String appDateTime = appointment.getDate() + " " + appointment.getTime();
        log.verbose("date time: " + appDateTime);

        // Date and time are joined into one yyyy-MM-dd HH:mm:ss string. If that instant is before
        // now, rescheduling is disabled even for a pending appointment.
        long currentAppDateTime = DateConversionUtils.convertStringToMillis(appDateTime, "yyyy-MM-dd HH:mm:ss");
        long currentTimeInMillis = DateConversionUtils.getCurrentTimeInMillis();

        if (currentAppDateTime < currentTimeInMillis) {
            //old appointment date time, disable reschedule button
            holder.rescheduleImageView.setImageResource(R.drawable.reschedule_disable_icon);
            holder.rescheduleImageView.setEnabled(false);
        }

        // The whole Appointment is attached to the row, so item clicks read it straight from the
        // view rather than by position.
        holder.itemView.setTag(appointment);
        holder.itemView.setOnClickListener(onHolderItemClickListener);
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows, so nothing is bound before
        // addAppointmentListData is called.
        if (null != appointmentList && !appointmentList.isEmpty()) {
            return appointmentList.size();
        }
        return 0;
    }

    /**
     * Every icon is first disabled with its grey drawable so a recycled row never keeps an earlier
     * row's state. The two blocks below then enable all three icons together. The result is that
     * only "complete" and "cancel" leave them disabled; "pending" and any other value enable them.
     * A null status throws.
     */
    private void checkStatusAndEnableStatusButtons(MyViewHolder holder, String status) {
        holder.cancelImageView.setEnabled(false);
        holder.completeImageView.setEnabled(false);
        holder.rescheduleImageView.setEnabled(false);

        holder.cancelImageView.setImageResource(R.drawable.cancel_disable_icon);
        holder.completeImageView.setImageResource(R.drawable.completed_disable_icon);
        holder.rescheduleImageView.setImageResource(R.drawable.reschedule_disable_icon);

        if (status.equals("pending")) {
            holder.cancelImageView.setImageResource(R.drawable.cancel_enable_icon);
            holder.completeImageView.setImageResource(R.drawable.completed_enable_icon);
            holder.rescheduleImageView.setImageResource(R.drawable.reschedule_enable_icon);

            holder.cancelImageView.setEnabled(true);
            holder.completeImageView.setEnabled(true);
            holder.rescheduleImageView.setEnabled(true);
        }

        if (!status.equals("complete") && !status.equals("cancel") && !status.equals("pending")) {
            holder.cancelImageView.setImageResource(R.drawable.cancel_enable_icon);
            holder.completeImageView.setImageResource(R.drawable.completed_enable_icon);
            holder.rescheduleImageView.setImageResource(R.drawable.reschedule_enable_icon);

            holder.cancelImageView.setEnabled(true);
            holder.completeImageView.setEnabled(true);
            holder.rescheduleImageView.setEnabled(true);
        }

    }

    /**
     * Looks up every child view once per inflated row so rebinding does no further findViewById
     * calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView textFirstName;
        private final TextView textEmail;
        private final TextView textNumber;
        private final TextView textReason;
        private final TextView textTime;
        private final TextView dateTimeTextView;
        private final TextView lastNameText;
        private final TextView textStatus;
        private final ImageView iconImageView;
        private final ImageView newBillingImageView;
        private final ImageView cancelImageView;
        private final ImageView completeImageView;
        private final ImageView rescheduleImageView;
        private final ImageView prescImageView;

        private MyViewHolder(View view) {
            super(view);
            textFirstName = (TextView) view.findViewById(R.id.firstNameText);
            textEmail = (TextView) view.findViewById(R.id.emailText);
            textNumber = (TextView) view.findViewById(R.id.numberText);
            textReason = (TextView) view.findViewById(R.id.appReasonText);
            textTime = (TextView) view.findViewById(R.id.timeText);
            dateTimeTextView = (TextView) view.findViewById(R.id.dateTimeTextView);
            lastNameText = (TextView) view.findViewById(R.id.lastNameText);
            textStatus = (TextView) view.findViewById(R.id.statusTextView);
            iconImageView = (ImageView) view.findViewById(R.id.appointmentAdapterImageView);
            newBillingImageView = (ImageView) view.findViewById(R.id.newBillingImageView);
            cancelImageView = (ImageView) view.findViewById(R.id.cancelImageView);
            completeImageView = (ImageView) view.findViewById(R.id.completeImageView);
            rescheduleImageView = (ImageView) view.findViewById(R.id.rescheduleImageView);
            prescImageView = (ImageView) view.findViewById(R.id.prescImageView);
        }
    }

    /**
     * Forwards the Appointment tagged on the row during bind. Does nothing when no item listener
     * is set.
     */
    private View.OnClickListener onHolderItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Appointment appointment = (Appointment) view.getTag();

            if (onItemClickListener != null) {
                onItemClickListener.onItemClicked(appointment);
            }
        }
    };

    /**
     * Uses the position stored as the icon's ID to fetch the appointment. The null checks skip the
     * callback when no listener is set or the list slot is null.
     */
    private View.OnClickListener onNewBillingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = view.getId();
            Appointment appointment = appointmentList.get(index);
            if (null != onStatusChangeListener && null != appointment) {
                onStatusChangeListener.onNewBillingButtonClicked(appointment);
            }
        }
    };

    private View.OnClickListener onRescheduleBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = view.getId();
            Appointment appointment = appointmentList.get(index);
            if (null != onStatusChangeListener && null != appointment) {
                onStatusChangeListener.onRescheduleButtonClicked(appointment);
            }
        }
    };

    private View.OnClickListener onPrescriptionBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = view.getId();
            Appointment appointment = appointmentList.get(index);
            if (null != onStatusChangeListener && null != appointment) {
                onStatusChangeListener.onPrescriptionButtonClicked(appointment);
            }
        }
    };

    /**
     * Shared by the cancel and complete icons. Their tag ("cancel" or "complete") becomes the
     * status argument, sent with the appointment's ID rather than the whole object.
     */
    private View.OnClickListener onStatusIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = view.getId();
            String tag = (String) view.getTag();
            Appointment appointment = appointmentList.get(index);
            if (null != onStatusChangeListener && null != appointment) {
                onStatusChangeListener.onStatusChangeButtonClicked(appointment.getId(), tag);
            }
        }
    };

    /**
     * Implemented by the hosting screen to act on the row icons. Every callback receives the
     * appointment resolved from the clicked row.
     */
    public interface OnStatusChangeListener {
        void onStatusChangeButtonClicked(String appointmentId, String status);

        void onNewBillingButtonClicked(Appointment appointment);

        void onRescheduleButtonClicked(Appointment appointment);

        void onPrescriptionButtonClicked(Appointment appointment);
    }

    public interface OnItemClickListener {
        void onItemClicked(Appointment appointment);
    }

    /**
     * Maps the status string to an index from 0 to 10 and then to a colour. The badge shows the
     * first letter of the status as received, and the status text is drawn in the same colour. For
     * example, "noshow" gives index 7, the status_no_show colour and the letter "n". Unmatched
     * strings keep -1 and fall to status_default. status must be non-empty or substring throws.
     */
    private void checkStatusAndShowStatusIcon(MyViewHolder holder, String status) {
        String firstLetterStr = status.substring(0, 1);

        int item = -1;
        switch (status) {
            case "confirm":
                item = 0;
                break;
            case "cancel":
                item = 1;
                break;
            case "complete":
                item = 2;
                break;
            case "engage":
                item = 3;
                break;
            case "pending":
                item = 4;
                break;
            case "waiting":
                item = 5;
                break;
            case "approved":
                item = 6;
                break;
            case "noshow":
                item = 7;
                break;
            case "arrived":
                item = 8;
                break;
            case "checked_in":
                item = 9;
                break;
            case "checked_out":
                item = 10;
                break;
        }

        TextDrawable statusIcon;
        switch (item) {
            case 0:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_confirm));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_confirm));
                break;
            case 1:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_cancel));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_cancel));
                break;
            case 2:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_complete));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_complete));
                break;
            case 3:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_engage));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_engage));
                break;
            case 4:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_pending));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_pending));
                break;
            case 5:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_waiting));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_waiting));
                break;
            case 6:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_approved));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_approved));
                break;
            case 7:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_no_show));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_no_show));
                break;
            case 8:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_arrived));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_arrived));
                break;
            case 9:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_check_in));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_check_in));
                break;
            case 10:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_check_out));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_check_out));
                break;
            default:
                statusIcon = TextDrawable.builder()
                        .buildRound(firstLetterStr, ContextCompat.getColor(context, R.color.status_default));
                holder.textStatus.setTextColor(ContextCompat.getColor(context, R.color.status_default));
                break;
        }
        holder.textStatus.setText(status);
        holder.iconImageView.setImageDrawable(statusIcon);
    }
}
