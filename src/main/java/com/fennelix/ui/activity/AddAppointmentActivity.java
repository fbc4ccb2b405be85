/*
 * Lets the user pick a date, fetch that date's slots, choose a time and add several date/time
 * rows, then book them through one of two tab fragments. onCreate binds the views, reads the
 * doctor and doctor/health-center ids and the start date from the intent, loads slots for that
 * date, wires the pickers and buttons, and builds the pager. Slots are held in slotDataModelList,
 * which each fetch replaces. Added rows live in dateTimeList, exposed with getDoctorId and the
 * public doctorHealthCenterId. The book button is shown through showBookAppointmentButton and
 * passes the tap to whichever fragment is current.
 */
package com.fennelix.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennelix.R;
import com.fennelix.app.Constants;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DateTimeModel;
import com.fennelix.models.SlotDataModel;
import com.fennelix.ui.base.BaseAppCompatActivity;
import com.fennelix.ui.fragments.ExistingUserFragment;
import com.fennelix.ui.fragments.NewUserFragment;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.RescheduleDialogHelper;
import com.fennelix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Books appointments for an existing or a new patient, one tab each. The date/time rows picked
 * above the tabs are shared by both; the book button acts on the current tab's fragment.
 */
public class AddAppointmentActivity extends BaseAppCompatActivity {
    private LogFactory.Log log = LogFactory.getLog(AddAppointmentActivity.class);

    /**
     * Public, and set once from the intent; every slot fetch sends it.
     */
    public String doctorHealthCenterId;
    private String doctorId;

    private TabLayout addAppointmentTabLayout;
    private ViewPager addAppointmentViewPager;
    private TextView dateTextView;
    private TextView timeTextView;
    private ViewGroup dateTimeLinearLayout;
    private Button bookAppointmentButton;

    /**
     * Order matters: position 0 is the existing-patient tab and 1 the new-patient tab, the same
     * mapping the adapter and the book button use.
     */
    private int[] tabTitle = {R.string.tab_title_existing_user, R.string.tab_title_new_user};
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Null until the first fetch reply arrives; each reply replaces it.
     */
    private List<SlotDataModel> slotDataModelList;
    private ArrayList<DateTimeModel> dateTimeList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarBackEnable();
        setActionBarTitle(getString(R.string.title_new_appointment));
        setContentView(R.layout.activity_add_appointment_layout);

        addAppointmentTabLayout = findViewById(R.id.addAppointmentTabLayout);
        addAppointmentViewPager = findViewById(R.id.addAppointmentViewPager);
        dateTextView = findViewById(R.id.dateTextView);
        timeTextView = findViewById(R.id.timeTextView);
        dateTimeLinearLayout = findViewById(R.id.dateTimeLinearLayout);
        bookAppointmentButton = findViewById(R.id.bookAppointmentButton);

        // getIntentExtras must run first, because it fills dateTextView and the ids that
        // initDateTimeViews uses for the first slot fetch.
        getIntentExtras();
        initDateTimeViews();
        setupViewPagerWithIndicator();
    }

    private void getIntentExtras() {
        doctorHealthCenterId = getIntent().getStringExtra(Constants.INTENT_EXTRA_DOC_HC_ID);
        doctorId = getIntent().getStringExtra(Constants.INTENT_EXTRA_DOCTOR_ID);
        String selectedDate = getIntent().getStringExtra(Constants.INTENT_EXTRA_SELECTED_DATE);
        log.verbose("doctorHealthCenterId: " + doctorHealthCenterId + " doctorId: " + doctorId + " selectedDate: " + selectedDate);
        // TextUtils.isEmpty treats a missing extra like an empty one; in both cases today's date
        // is shown in the dd-MMMM-yyyy pattern that the date picker also uses.
        dateTextView.setText(TextUtils.isEmpty(selectedDate) ? Utils.getCurrentDateInStringFormat("dd-MMMM-yyyy") : selectedDate);
    }

    public String getDoctorId() {
        return doctorId;
    }

    /**
     * The rows added so far, in the order they were added.
     */
    public List<DateTimeModel> getDateTimeList() {
        // Returns the live list, not a copy, so callers see later adds and removals, and any
        // changes they make reach the activity.
        return dateTimeList;
    }

    /**
     * Only shows the button; nothing here hides it again.
     */
    public void showBookAppointmentButton() {
        log.verbose("showBookAppointmentButton");
        bookAppointmentButton.setVisibility(View.VISIBLE);
    }

    private void initDateTimeViews() {
        // Loads slots for the date already shown, so the time picker can work before any date is
        // chosen.
        fetchSlots(dateTextView.getText().toString());

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.showDatePicker(AddAppointmentActivity.this, false, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(String date) {
                        dateTextView.setText(date);
                        // A time picked for the old date may not be a slot on the new one, so it
                        // is cleared and must be picked again before a row can be added.
                        timeTextView.setText("");
                        fetchSlots(date);
                    }
                }, "dd-MMMM-yyyy", null);
            }
        });

        timeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means no slot reply has been stored yet, and empty means the date has no
                // slots; in both cases the user gets a red message instead of an empty dialog.
                if (slotDataModelList == null || slotDataModelList.isEmpty()) {
                    showSnackBarWithColor(getString(R.string.slot_not_available_msg), ContextCompat.getColor(AddAppointmentActivity.this, R.color.red));
                    return;
                }
                RescheduleDialogHelper.showCustomDialogForSlotTime(AddAppointmentActivity.this, slotDataModelList, new RescheduleDialogHelper.OnTimeSelectedListener() {
                    @Override
                    public void onTimeSelected(String time) {
                        timeTextView.setText(time);
                    }
                });
            }
        });

        findViewById(R.id.addDateTimeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddDateTimeClicked();
            }
        });

        bookAppointmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 holds an ExistingUserFragment and any other position a
                // NewUserFragment, so the casts follow the adapter's getItem.
                int index = addAppointmentViewPager.getCurrentItem();
                // Called directly, getItem returns the map entry, which instantiateItem keeps
                // pointed at the fragment the pager actually shows.
                Fragment fragment = viewPagerAdapter.getItem(index);
                if (index == 0) {
                    ((ExistingUserFragment) fragment).onBookAppointmentClicked();
                } else {
                    ((NewUserFragment) fragment).onNewUserBookAppointmentButtonClicked();
                }
            }
        });
    }

    private void fetchSlots(String date) {
        // The reply arrives later through the listener; until then slotDataModelList keeps
        // whatever it held before.
        fetchTimeSlotFromApi(date, doctorHealthCenterId, new OnSlotTimeReceiveListener() {
            @Override
            public void onSlotTimeReceived(List<SlotDataModel> slotDataModelList) {
                AddAppointmentActivity.this.slotDataModelList = slotDataModelList;
            }
        });
    }

    /**
     * Checks run in order: date set, time set, then no duplicate; the first failure shows its own
     * red message and adds nothing.
     */
    private void onAddDateTimeClicked() {
        String dateStr = dateTextView.getText().toString();
        String timeStr = timeTextView.getText().toString();
        log.verbose("onAddDateTimeClicked dateStr: " + dateStr + " timeStr: " + timeStr);
        if (TextUtils.isEmpty(dateStr)) {
            showSnackBarWithColor(getString(R.string.empty_date), ContextCompat.getColor(this, R.color.red));
            return;
        }
        if (TextUtils.isEmpty(timeStr)) {
            showSnackBarWithColor(getString(R.string.empty_time), ContextCompat.getColor(this, R.color.red));
            return;
        }
        for (DateTimeModel model : dateTimeList) {
            // A duplicate is an existing row whose getDateTime() equals the date, a space and the
            // time, ignoring case.
            if ((dateStr + " " + timeStr).equalsIgnoreCase(model.getDateTime())) {
                showSnackBarWithColor(getString(R.string.date_already_selected), ContextCompat.getColor(this, R.color.red));
                return;
            }
        }
        // Only the time is cleared, so several times on the same date can be added one after
        // another.
        timeTextView.setText("");

        final DateTimeModel dateTimeModel = new DateTimeModel(dateStr, timeStr, "confirm");
        dateTimeList.add(dateTimeModel);

        // Inflated against the container so it gets its layout params, but not attached, because
        // addView below attaches it once.
        final View rowView = getLayoutInflater().inflate(R.layout.inflater_date_time_list_item_row, dateTimeLinearLayout, false);
        ((TextView) rowView.findViewById(R.id.dateTextView)).setText(dateStr);
        ((TextView) rowView.findViewById(R.id.timeTextView)).setText(timeStr);
        // The listener holds this row's view and model, so cancelling drops exactly that pair and
        // keeps the rows and dateTimeList in step.
        rowView.findViewById(R.id.imgCancelView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeLinearLayout.removeView(rowView);
                dateTimeList.remove(dateTimeModel);
            }
        });
        dateTimeLinearLayout.addView(rowView);
    }

    private void setupViewPagerWithIndicator() {
        // Two pages, one per entry in tabTitle.
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), tabTitle.length);
        addAppointmentViewPager.setAdapter(viewPagerAdapter);

        addAppointmentTabLayout.setupWithViewPager(addAppointmentViewPager);
        // The tabs exist only after setupWithViewPager, so the custom views are set afterwards;
        // tab 0 starts white as the selected one.
        addAppointmentTabLayout.getTabAt(0).setCustomView(getInflatedView(tabTitle[0], 0));
        addAppointmentTabLayout.getTabAt(1).setCustomView(getInflatedView(tabTitle[1], 1));
        addAppointmentTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(AddAppointmentActivity.this, R.color.white));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = (TextView) tab.getCustomView();
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(AddAppointmentActivity.this, R.color.tabGreyColor));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab only logs.
                log.debug("tab " + tab + "position " + tab.getPosition());
            }
        });
    }

    private View getInflatedView(int title, int position) {
        // Inflated with no parent, so the layout's own root layout params are dropped and the tab
        // sizes the view.
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_text_layout, null, false);
        textView.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        textView.setText(title);
        // White for position 0 and grey otherwise, matching the listener's colors and tab 0 being
        // selected first.
        textView.setTextColor(ContextCompat.getColor(this, position == 0 ? R.color.white : R.color.tabGreyColor));
        return textView;
    }

    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * One fragment per position, so the book button reaches the instance on screen.
         */
        private HashMap<Integer, Fragment> fragmentHashMap = new HashMap<>();

        private final int mNumOfTabs;

        private ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragmentHashMap.get(position);
            if (fragment == null) {
                // Any position other than 0 yields a NewUserFragment.
                fragment = position == 0 ? new ExistingUserFragment() : new NewUserFragment();
                fragmentHashMap.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore the pager may hand back a restored fragment without calling
            // getItem; storing it here keeps the map on the instance that is really on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentHashMap.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Two, from tabTitle.length.
            return mNumOfTabs;
        }
    }
}
