/*
 * Shows one day's appointments for a doctor, filtered by clinic, doctor and status, and lets the
 * user add, open, reschedule or change the status of them. Every filter change ends in
 * loadMoreDataFromApi, which reads its inputs at call time: healthCenterModel and doctorModel from
 * the spinner listeners, the date from selectDateTextView, and the status from the shared
 * preference "status". Its result goes to showPatientDataToRecyclerView, which builds the adapter
 * once and then feeds it new data. The clinic must be chosen before the doctor spinner is set up,
 * because initDoctorSpinnerView reads healthCenterModel.id. Add, edit and reschedule flows all end
 * by reloading page one.
 */
package com.fennelix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fennelix.R;
import com.fennelix.app.App;
import com.fennelix.log.LogFactory;
import com.fennelix.models.DoctorHealthCenterModel;
import com.fennelix.models.DoctorsListModel;
import com.fennelix.models.DrawerModel;
import com.fennelix.models.HealthCenterModel;
import com.fennelix.rest.models.responses.Appointment;
import com.fennelix.rest.models.responses.AppointmentResponse;
import com.fennelix.rest.models.responses.AppointmentsResponse;
import com.fennelix.rest.service.AppointmentRequestService;
import com.fennelix.rest.service.CallbackInterface;
import com.fennelix.ui.adapter.AppointmentListAdapter;
import com.fennelix.ui.adapter.StatusFilterAdapter;
import com.fennelix.ui.base.BaseDrawerActivity;
import com.fennelix.utils.DateConversionUtils;
import com.fennelix.utils.DatePickerDialog;
import com.fennelix.utils.DialogHelper;
import com.fennelix.utils.RescheduleDialogHelper;
import com.fennelix.utils.Utils;
import com.fennelix.widgets.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AppointmentsActivity extends BaseDrawerActivity {
	LogFactory.Log log = LogFactory.getLog(AppointmentsActivity.class);

	@BindView(R.id.swipeRefreshLayout)
	SwipeRefreshLayout swipeRefreshLayout;

	@BindView(R.id.selectDateTextView)
	TextView selectDateTextView;

	@BindView(R.id.appointmentRecyclerView)
	RecyclerView appointmentRecyclerView;

	@BindView(R.id.statusRecyclerView)
	RecyclerView statusRecyclerView;

	@BindView(R.id.selectDateLayout)
	RelativeLayout selectDateLayout;

	@BindView(R.id.clinicSpinner)
	Spinner clinicSpinner;

	@BindView(R.id.doctorSpinner)
	Spinner doctorSpinner;

	@BindView(R.id.emptyTextView)
	TextView emptyTextView;

	@BindView(R.id.addAppointmentBtn)
	FloatingActionButton addAppointmentBtn;

	@BindView(R.id.filterDrawerLayout)
	DrawerLayout filterDrawerLayout;

	@BindView(R.id.rightNavigationView)
	NavigationView rightNavigationView;

    /**
     * The page number that means a fresh load. Any load with it replaces appointmentList and
     * resets paging, while a higher page number appends to it.
     */
    private static final int START_PAGE_TO_LOAD = 1;
    /**
     * Calls onLoadMore with the next page number as the user scrolls. Its counters are reset
     * whenever page one arrives, so paging restarts from the top.
     */
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
	/**
	 * The rows currently shown. A page-one load replaces the list, a later page adds to it, and
	 * updateStatusOfAppointment changes entries in place.
	 */
	private List<Appointment> appointmentList;
	private AppointmentListAdapter appointmentListAdapter;
	/**
	 * Shared by the add and edit screens. Only a RESULT_OK reply under this code triggers a reload
	 * in onActivityResult.
	 */
	public static final int REQUEST_CODE_ADD_APPOINTMENT = 234;

	/**
	 * Set by the doctor spinner. While it is null, requests use the logged-in doctor's id from the
	 * preference "id".
	 */
	private DoctorsListModel doctorModel;
	private List<HealthCenterModel> healthCenterModelList;
	/**
	 * Set by the clinic spinner. While it is null, loads send an empty health centre id and the
	 * add screen refuses to open.
	 */
	private HealthCenterModel healthCenterModel;
	/**
	 * Static, so the reschedule dialog's callback can reach the appointment chosen in
	 * onRescheduleButtonClicked.
	 */
	public static Appointment selectedAppointment;
	/**
	 * Working calendar for the date picker and the day-step buttons. It is reset from the
	 * displayed text before each step, so it never drifts from what is shown.
	 */
	private Calendar dateCalendar;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The binding must come before any @BindView field is touched, and the next lines already
		// use toolbar and text views.
		ButterKnife.bind( AppointmentsActivity.this );
		this.setActionBarTitle( R.string.toolbar_title_appointment_screen );
		this.setToolbarIcon( R.drawable.filter_icon );
		// The date text is the single source of the selected day, always in "dd-MMMM-yyyy", the
		// format every reader of it parses.
		selectDateTextView.setText( Utils.getCurrentDateInStringFormat( "dd-MMMM-yyyy" ) );

		// Nothing here loads appointments directly. Loading starts when a doctor spinner selection
		// arrives, and that spinner is only set up after a clinic selection.
		initClinicSpinnerView();
		initAppointmentRecyclerView();
		initStatusFilterRecyclerView();
		shakeAnimationForFilterIcon();
		dateCalendar = Calendar.getInstance();

	}

	/**
	 * Plays the shake animation on the toolbar icon, which is the filter-drawer toggle set in
	 * onCreate.
	 */
	private void shakeAnimationForFilterIcon() {
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_animation);
		toolbarImageView.startAnimation(animation);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_appointments_layout;
	}

	@OnClick(R.id.addAppointmentBtn)
	public void onAddNewAppointmentButtonClicked(View view) {
		// Taps that isTooEarlyMultipleClicks rejects as too close together are dropped, so only
		// one add screen opens.
		if(isTooEarlyMultipleClicks( view )){
			return;
		}
		openAddAppointmentActivity( true );
	}

	@Override
	protected void onToolbarImageClicked() {
		super.onToolbarImageClicked();
		toggleStatusDrawer();
	}

	/**
	 * The status list lives in the END-side drawer. The same toggle runs from the toolbar icon and
	 * after a status pick, where it closes the open drawer.
	 */
	private void toggleStatusDrawer() {
		if(filterDrawerLayout.isDrawerOpen( GravityCompat.END )){
			filterDrawerLayout.closeDrawer( GravityCompat.END );
		}else {
			filterDrawerLayout.openDrawer( GravityCompat.END );
		}
	}

	private void initAppointmentRecyclerView() {

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager( AppointmentsActivity.this);
		appointmentRecyclerView.setLayoutManager( linearLayoutManager );
		// Scroll-driven pages go straight to loadMoreDataFromApi with their page number, and that
		// method appends any page above START_PAGE_TO_LOAD.
		endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
			@Override
			public void onLoadMore(int loadPage, int totalItemsCount, RecyclerView view) {
				loadMoreDataFromApi(loadPage);
			}
		};
		// Adds the scroll listener to RecyclerView
		appointmentRecyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);
		appointmentRecyclerView.setHasFixedSize( true );

		swipeRefreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Pull-to-refresh reloads page one. The refresh spinner stops at once
						// instead of in the callback, since the progress dialog from
						// loadMoreDataFromApi covers the wait.
						loadMoreDataFromApi(START_PAGE_TO_LOAD);
						swipeRefreshLayout.setRefreshing( false );
					}
				}
		);
	}

	private void initStatusFilterRecyclerView() {
		// The status saved from a previous pick, or "all" when none was saved. It is used only to
		// mark the matching drawer entry.
		String selectedStatus = App.get().getDefaultAppSharedPreferences()
				                .getString( "status", "all" );
		List<DrawerModel> drawerList = new ArrayList<>();
		// Eight fixed entries: all, pending, confirm, arrived, engage, cancel, no show and
		// complete.
		drawerList.add( new DrawerModel( R.string.appointment_status_all, R.drawable.status_small_icon_all ) );
		drawerList.add( new DrawerModel( R.string.appointment_status_pending, R.drawable.status_small_icon_pending ) );
		drawerList.add( new DrawerModel( R.string.appointment_status_confirm, R.drawable.status_small_icon_confirm ) );
		drawerList.add( new DrawerModel( R.string.appointment_status_arrived, R.drawable.status_small_icon_arrived) );
		drawerList.add( new DrawerModel( R.string.appointment_status_engage, R.drawable.status_small_icon_engaged) );
		drawerList.add( new DrawerModel( R.string.appointment_status_cancel, R.drawable.status_small_icon_cancel ) );
		drawerList.add( new DrawerModel( R.string.appointment_status_no_show, R.drawable.status_small_icon_no_show ) );
		drawerList.add( new DrawerModel( R.string.appointment_status_complete, R.drawable.status_small_icon_complete ) );


		final LinearLayoutManager linearLayoutManager = new LinearLayoutManager( AppointmentsActivity.this);
		statusRecyclerView.setLayoutManager( linearLayoutManager );
		statusRecyclerView.setItemAnimator( new DefaultItemAnimator() );
		final StatusFilterAdapter statusFilterAdapter = new StatusFilterAdapter( AppointmentsActivity.this, drawerList );

		// Preselects the saved status so the drawer shows the filter that the next load will
		// apply.
		if(!TextUtils.isEmpty( selectedStatus )) {
			statusFilterAdapter.selectedItemIndex( selectedStatus );
		}
		statusFilterAdapter.setOnItemViewClickListener( new StatusFilterAdapter.OnItemClickListener() {
			@Override
			public void onItemClicked(int itemIndex, String status) {
				log.verbose( "statusFilterAdapter setOnItemViewClickListener position: " + itemIndex + " status: " + status );
				// The status is saved lower-cased, and that saved value is what
				// loadMoreDataFromApi reads and what the next onCreate preselects.
				App.get().getDefaultSharedPrefEditor().putString( "status", status.toLowerCase() ).apply();
				statusFilterAdapter.selectedItemIndex( status );
				// Redraws the drawer with the new selection, reloads page one under the new
				// status, then closes the drawer.
				statusFilterAdapter.notifyDataSetChanged();
				loadMoreDataFromApi(START_PAGE_TO_LOAD);
				toggleStatusDrawer();
			}
		} );
		statusRecyclerView.setAdapter( statusFilterAdapter );
	}

	private void openAddAppointmentActivity(boolean isNewAppointment) {
		String selectedDate =  selectDateTextView.getText().toString();
		Intent intent = new Intent( AppointmentsActivity.this, NewAppointmentActivity.class );
		// Edit mode sends an "appointment" extra instead of this flag (see
		// onAppointmentItemClickListener).
		intent.putExtra( "new_appointment", isNewAppointment );   //new Appointment
		// healthCenterModel is set by the clinic spinner; until then no screen is opened.
		if(healthCenterModel == null){
			showSnackBarWithColor(getString( R.string.error_something_went_wrong ), ContextCompat.getColor( AppointmentsActivity.this, R.color.red ));
			return;
		}
		intent.putExtra( "health_center_id", healthCenterModel.id );
		intent.putExtra( "selected_date", selectedDate );
		// With no doctor picked, the screen gets the first entry from
		// DoctorHealthCenterModel.getDoctorHealthCenterList(null) and the logged-in doctor's id
		// from the preference "id".
		if(doctorModel == null){
			List<DoctorHealthCenterModel> doctorHCList = DoctorHealthCenterModel.getDoctorHealthCenterList( null );
			if(doctorHCList != null)
				intent.putExtra( "doctorHealthCenterIdInternal", doctorHCList.get( 0 ).getDoctorHealthCenterId() );
			String loggedInDrId = App.get().getDefaultAppSharedPreferences().getString("id", "");
			intent.putExtra( "doctor_id", loggedInDrId );
		}else{
			intent.putExtra( "doctor_id", doctorModel.id );
			intent.putExtra( "doctorHealthCenterIdInternal", doctorModel.docHcId );
		}

		// The reply is handled in onActivityResult, which reloads page one on RESULT_OK.
		startActivityForResult( intent, REQUEST_CODE_ADD_APPOINTMENT );
	}

	/**
	 * Sends one request built from the current filters, then either replaces or extends
	 * appointmentList depending on loadPage.
	 */
	private void loadMoreDataFromApi(int loadPage) {

		showProgressDialog();
		log.verbose( "loadMoreDataFromApi pageOffset: " + loadPage );
		// Unlike initStatusFilterRecyclerView, the fallback here is an empty string when no status
		// was saved.
		String selectedStatus = App.get().getDefaultAppSharedPreferences()
				                     .getString( "status", "" );
		log.verbose( "loadMoreDataFromApi selected status: " + selectedStatus );

		String queryStatus = selectedStatus;
		// The no-show status is sent without its hyphen, so the saved "no-show" becomes "noshow".
		// Other statuses pass through unchanged.
		if (selectedStatus.equalsIgnoreCase( "no-show" )){
			queryStatus = selectedStatus.replace( "-", "" );
		}

		String previousFormat = "dd-MMMM-yyyy";
		String newFormat = "MM-dd-yyyy";
		String displayedDate = selectDateTextView.getText().toString();
		// The request takes month-day-year, while the screen shows day, full month name and year,
		// so the text is reformatted on every load.
		String convertedDate = DateConversionUtils.convertSimpleDateFormat( displayedDate , previousFormat, newFormat );
		log.verbose( "Date Range" + " current format: " + displayedDate + "converted Format: " + convertedDate);

		// Both callbacks hide the progress dialog. A null response or null data leaves the current
		// list and view as they are.
		AppointmentRequestService.get().loadAppointmentList(new CallbackInterface() {
			@Override
			public void onSuccess(Object response) {
				log.verbose( "AppointmentRequestService AppointmentRequestService onSuccess" );
				hideProgressDialog();
				AppointmentsResponse appointmentResponse = (AppointmentsResponse) response;
				if(appointmentResponse != null){
					AppointmentsResponse.AppointmentListResponse appointmentListResponse = appointmentResponse.getData();
					if(appointmentListResponse != null ){
						// A later page is appended to the rows already shown; a first page starts
						// paging again.
						if (loadPage > START_PAGE_TO_LOAD && appointmentList != null) {
							appointmentList.addAll(appointmentListResponse.getAppointmentList());
						} else {
							endlessRecyclerViewScrollListener.resetState();
							appointmentList = appointmentListResponse.getAppointmentList();
						}
						// Passes the whole accumulated list, not just the new page, to the view
						// method.
						showPatientDataToRecyclerView(appointmentList);
					}
				}
			}

			@Override
			public void onFailure(String errorMessage) {
				log.verbose( "AppointmentRequestService AppointmentRequestService onFailure: " + errorMessage );
				hideProgressDialog();
				showSnackBarWithColor(errorMessage, ContextCompat.getColor( AppointmentsActivity.this, R.color.red ));
			}
		}, doctorModel != null ? doctorModel.id : App.get().getDefaultAppSharedPreferences().getString("id", ""),
		        convertedDate, loadPage, healthCenterModel != null ? healthCenterModel.id : "", queryStatus);
	}

	private void initClinicSpinnerView() {
		// The task fills the spinner. Position i is mapped through HealthCenterModel.get(i), so
		// the spinner's order must match that list.
		new FetchClinicListAsyncTask( clinicSpinner ).execute();
		clinicSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				log.verbose( "initClinicSpinnerView onItemSelected position " + i );
				healthCenterModel = HealthCenterModel.get(i);
				log.verbose( "healthCenterModel " + healthCenterModel );
				// Each clinic choice rebuilds the doctor spinner for that clinic, which is why
				// healthCenterModel is set first.
				initDoctorSpinnerView();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		} );
	}

	private void initDoctorSpinnerView() {

		// A new fetch starts and the listener is replaced on every clinic change, so the doctor
		// list always belongs to the current clinic.
		new FetchDoctorsListAsyncTask(doctorSpinner, healthCenterModel.id).execute();
		doctorSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				log.verbose( "initDoctorSpinnerView onItemSelected position " + i );
				// Position i indexes doctorFilteredListBasedOnHealthCenterId, so that list must
				// hold the doctors in the same order the spinner shows them.
				doctorModel = DoctorsListModel.getDoctor(doctorFilteredListBasedOnHealthCenterId, i);
				log.verbose( "doctorModel " + doctorModel );
				loadMoreDataFromApi(START_PAGE_TO_LOAD);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				log.verbose( "initDoctorSpinnerView onNothingSelected" );
			}
		} );
	}

	@Override
	protected void fetchAppointmentListForLoggedInDoctor() {
		// Clearing doctorModel makes the load below fall back to the logged-in doctor's id from
		// preferences.
		doctorModel = null;
		loadMoreDataFromApi(START_PAGE_TO_LOAD);
	}

	@OnClick(R.id.selectDateLayout)
	public void onSelectDateLayoutClicked(View view){
		if(isTooEarlyMultipleClicks( view )){
			return;
		}

		// The picker opens on dateCalendar and returns its choice in the same "dd-MMMM-yyyy"
		// format through onDateSetListener.
		DatePickerDialog.showDatePicker(this, false, onDateSetListener, "dd-MMMM-yyyy", dateCalendar);
	}

	@OnClick(R.id.backDateIcon)
	public void onBackDateIconClicked(View view){
		if(isTooEarlyMultipleClicks( view )){
			return;
		}

		// The calendar is re-read from the text each time, so the shown date is always the base
		// for the step. Calendar.add rolls over month and year
		// ends.
		Date date = DateConversionUtils.convertStringToDate(selectDateTextView.getText().toString(), "dd-MMMM-yyyy")	;
		dateCalendar.setTime( date );
		dateCalendar.add( Calendar.DATE, -1);
		log.verbose( "date calendar: " + dateCalendar );
		String formattedDate = DateConversionUtils.convertCalendarToFormat(dateCalendar, "dd-MMMM-yyyy");
		selectDateTextView.setText( formattedDate );
		loadMoreDataFromApi(START_PAGE_TO_LOAD);

	}

	@OnClick(R.id.forwardDateIcon)
	public void onForwardDateIconClicked(View view){
		if(isTooEarlyMultipleClicks( view )){
			return;
		}

		// Same as the back step but forward one day, so the last day of a month moves to the first
		// of the next.
		Date date = DateConversionUtils.convertStringToDate(selectDateTextView.getText().toString(), "dd-MMMM-yyyy")	;
		dateCalendar.setTime( date );
		dateCalendar.add( Calendar.DATE, 1);
		log.verbose( "date calendar: " + dateCalendar );
		String formattedDate = DateConversionUtils.convertCalendarToFormat(dateCalendar, "dd-MMMM-yyyy");
		selectDateTextView.setText( formattedDate );
		loadMoreDataFromApi(START_PAGE_TO_LOAD);

	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(String selectedDate) {
			// The text is set first because loadMoreDataFromApi reads the date from it. The
			// calendar is then synced for later steps.
			selectDateTextView.setText( selectedDate );
			dateCalendar.setTime( DateConversionUtils.convertStringToDate( selectedDate, "dd-MMMM-yyyy" ) );
			loadMoreDataFromApi(START_PAGE_TO_LOAD);
		}
	};

	private AppointmentListAdapter.OnItemClickListener onAppointmentItemClickListener = new AppointmentListAdapter.OnItemClickListener() {
		@Override
		public void onItemClicked(Appointment appointment) {
			log.verbose( "Appointment Clicked: " + appointment);
			String selectedDateCurrentFormat = selectDateTextView.getText().toString();
			Intent intent = new Intent( AppointmentsActivity.this, NewAppointmentActivity.class );
			intent.putExtra( "appointment", appointment );
			intent.putExtra( "selected_date", selectedDateCurrentFormat );
			startActivityForResult( intent, REQUEST_CODE_ADD_APPOINTMENT );
		}
	};

	private void showPatientDataToRecyclerView(List<Appointment> appointmentList) {
		log.verbose( "showPatientDataToRecyclerView appointmentList: " + appointmentList );
		// An empty result hides the list, shows the empty message and leaves the adapter
		// untouched.
		if(appointmentList.size() == 0){
			appointmentRecyclerView.setVisibility( View.GONE );
			emptyTextView.setVisibility( View.VISIBLE );
			return;
		}else {
			appointmentRecyclerView.setVisibility( View.VISIBLE );
			emptyTextView.setVisibility( View.GONE );
		}

		// Later loads go through addAppointmentListData on the existing adapter.
		if(appointmentListAdapter == null){
			// First build: the adapter gets both listeners, is attached, and the paging counters
			// are reset so scrolling starts at page one.
			appointmentListAdapter = new AppointmentListAdapter(AppointmentsActivity.this);
			appointmentListAdapter.addAppointmentListData(appointmentList, this.getClass().getSimpleName());
			appointmentListAdapter.setOnStatusChangeListener( onStatusChangeListener );
			appointmentListAdapter.setOnItemClickListener( onAppointmentItemClickListener );
			appointmentRecyclerView.setAdapter(appointmentListAdapter);

			endlessRecyclerViewScrollListener.resetState();
			appointmentListAdapter.notifyDataSetChanged();
		}else{
			appointmentListAdapter.addAppointmentListData(appointmentList, getClass().getSimpleName());
			appointmentListAdapter.notifyDataSetChanged();
		}
	}

	private AppointmentListAdapter.OnStatusChangeListener onStatusChangeListener = new AppointmentListAdapter.OnStatusChangeListener() {
		@Override
		public void onStatusChangeButtonClicked(String appointmentId, String status) {
			// The chosen status name is put into the confirm message, and nothing is sent unless
			// the user answers yes.
			String message = String.format( getString( R.string.are_you_sure_change_status), status );
			DialogHelper.showDialog(AppointmentsActivity.this, message, getString(R.string.dialog_yes), getString(R.string.dialog_no), new DialogHelper.OnDialogButtonClick() {
				@Override
				public void onPositiveButtonClicked() {
					log.verbose( "onStatusChangeListener onStatusChangeButtonClicked onPositiveButtonClicked");
					log.verbose( "onStatusChangeListener appointmentId: "+ appointmentId +  "status: " + status);
					showProgressDialog();
					// The status goes first and the id second. On success, the returned
					// appointment's status is copied into the matching local row instead of
					// reloading.
					AppointmentRequestService.get().updateAppointmentStatus(new CallbackInterface() {
						@Override
						public void onSuccess(Object response) {
							log.verbose( "Appointment Activity updateAppointmentStatus onSuccess: " + response);
							hideProgressDialog();
							AppointmentResponse appointmentResponse = (AppointmentResponse) response;
							if(appointmentResponse != null ){
								Appointment appointment = appointmentResponse.getData().appointment;
								updateStatusOfAppointment(appointment);
							}
						}

						@Override
						public void onFailure(String errorMessage) {
							log.verbose( "Appointment Activity updateAppointmentStatus onFailure: " + errorMessage);
							hideProgressDialog();
							showSnackBarWithColor(errorMessage, ContextCompat.getColor( AppointmentsActivity.this, R.color.red ));
						}
					}, status, appointmentId);

				}

				@Override
				public void onNegativeButtonClicked() {
					log.verbose( "onStatusChangeListener onStatusChangeButtonClicked onNegativeButtonClicked");
				}
			}, false);
		}

		@Override
		public void onRescheduleButtonClicked(Appointment appointment) {
			log.verbose( "onRescheduleButtonClicked appointment: " + appointment);
			// Kept in the static field so that RescheduleAppointmentRequest, called from the
			// dialog's callback, works on this same object.
			selectedAppointment = appointment;
			if(selectedAppointment != null){
				String previousDate = selectedAppointment.getDate();
				String previousTime = selectedAppointment.getTime();
				// The doctor-health-centre id comes from the currently selected clinic, not from
				// the appointment.
				String doctorHealthCenterId = HealthCenterModel.getDoctorHCIdFromHealthCenterModel( healthCenterModel.id );
				log.verbose( "onRescheduleButtonClicked previousDate: " + previousDate +  " previousTime " + previousTime + " doctorHealthCenterId " + doctorHealthCenterId );
				fetchTimeSlotAndShowDialog(previousDate, previousTime, doctorHealthCenterId);
			}else{
				showSnackBarWithColor(getString( R.string.error_something_went_wrong ), ContextCompat.getColor( AppointmentsActivity.this, R.color.red ));
			}
		}

		@Override
		public void onPrescriptionButtonClicked(Appointment appointment) {
			log.verbose( "Appointment: " + appointment);
			if(appointment != null){
				Intent intent = new Intent( AppointmentsActivity.this, PrescriptionsActivity.class );
				// Only the patient is handed on. A null appointment opens nothing.
				intent.putExtra( "patient", appointment.getPatient() );
				startActivity( intent );
			}
		}

		@Override
		public void onNewBillingButtonClicked(Appointment appointment) {
			log.verbose( "Appointment: " + appointment);
			if(appointment != null){
				Intent intent = new Intent( AppointmentsActivity.this, NewBillingActivity.class );
				intent.putExtra( "patient", appointment.getPatient() );
				startActivity( intent );
			}
		}
	};

	/**
	 * Finds every row whose id equals the returned appointment's id, copies its status, then
	 * redraws. A null or empty list or a null response does nothing.
	 */
	private void updateStatusOfAppointment(Appointment resAppointment) {
		log.verbose( "updateStatusOfAppointment appointment: " + resAppointment);
		if(appointmentList != null && !appointmentList.isEmpty() && resAppointment != null ) {
			for (Appointment appointment : appointmentList) {
				if (appointment.getId().equals(resAppointment.getId())) {
					appointment.setStatus(resAppointment.getStatus());
				}
			}
			showPatientDataToRecyclerView(appointmentList);
		}
	}

	private void fetchTimeSlotAndShowDialog(String previousDate, String previousTime, String doctorHealthCenterId) {
		// The server's "yyyy-MM-dd" and "HH:mm:ss" values are turned into display form for the
		// dialog, so "14:30:00" becomes "02:30 PM".
		String convertedDate = DateConversionUtils.convertSimpleDateFormat( previousDate, "yyyy-MM-dd", "dd-MMMM-yyyy" );
		String convertedTime = DateConversionUtils.convertSimpleDateFormat( previousTime, "HH:mm:ss", "hh:mm a" );
		log.verbose( "showRescheduleAlertDialog: " + " previousDate " + previousDate + " previousTime " + previousTime);
		RescheduleDialogHelper.showRescheduleAlertDialog( AppointmentsActivity.this, new RescheduleDialogHelper.OnDateTimeSelectedListener() {
			@Override
			public void onDateTimeSelected(String selectedDate, String selectedTime) {
				log.verbose( "showRescheduleAlertDialog onDateTimeSelected dateText: " + selectedDate + " timeText: " + selectedTime);
				// Uses the static selectedAppointment, set just before the dialog opened, rather
				// than a value passed through the dialog.
				RescheduleAppointmentRequest(selectedAppointment, selectedDate, selectedTime);
			}
		}, convertedDate, convertedTime , doctorHealthCenterId, true);
	}

	/**
	 * The appointment object is modified in place before the request, and its old date and time
	 * are put back if the request fails. A reload of page one follows only on success.
	 */
	private void RescheduleAppointmentRequest(Appointment appointment, String dateText, String timeText) {

		log.verbose( "RescheduleAppointmentRequest selectedAppointment: " + appointment + " dateText " + dateText + " timeText " + timeText);

		// The dialog returns display formats, which are turned back into request formats here, so
		// "02:30 PM" becomes "14:30:00" and the date becomes month-day-year.
		dateText = DateConversionUtils.convertSimpleDateFormat( dateText, "dd-MMMM-yyyy", "MM-dd-yyyy" );
		timeText = DateConversionUtils.convertSimpleDateFormat( timeText, "hh:mm a", "HH:mm:ss" );
		log.verbose( "RescheduleAppointmentRequest convertedDate: " + dateText+ " convertedTime " + timeText);

		final String previousDate = appointment.getDate();
		final String previousTime = appointment.getTime();
		appointment.setDate( dateText );
		appointment.setTime( timeText );
		// The request object carries the id in its appointment-id field as well.
		appointment.setAppointmentId( appointment.getId() );
		showProgressDialog();
		AppointmentRequestService.get().reScheduleAppointmentRequest(new CallbackInterface() {
			@Override
			public void onSuccess(Object response) {
				log.verbose( "reScheduleAppointmentRequest onSuccess" );
				hideProgressDialog();
				showSnackBarWithColor(getString(R.string.update_success_msg), ContextCompat.getColor( AppointmentsActivity.this, R.color.colorPrimaryDark ));
				// Page one is reloaded so the list reflects the new slot and order.
				loadMoreDataFromApi(START_PAGE_TO_LOAD);
			}

			@Override
			public void onFailure(String errorMessage) {
				log.verbose( "reScheduleAppointmentRequest onFailure" );
				// Puts the old date and time back so the row shown in the list still matches the
				// server.
				appointment.setDate( previousDate );
				appointment.setTime( previousTime );
				hideProgressDialog();
				showSnackBarWithColor(errorMessage, ContextCompat.getColor( AppointmentsActivity.this, R.color.red ));
			}
		}, appointment);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );

		// A cancelled or unrelated result leaves the list as it is.
		if (requestCode == REQUEST_CODE_ADD_APPOINTMENT && resultCode == Activity.RESULT_OK) {
			//update current list
			loadMoreDataFromApi(START_PAGE_TO_LOAD);
		}
	}
}
