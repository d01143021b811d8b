/*
 * Shows the daily appointment schedule for one chosen date and lets the user book a new
 * appointment from a dialog. Changing the date through setDate updates the title and starts the
 * pull-to-refresh frame, whose handler calls refreshAppointments and loadAppointments. Those fetch
 * the schedule with credentials read from Hawk storage and swap in a new list adapter. The search
 * field filters that adapter in place, and each successful load clears the query. The schedule
 * dialog loads offices, collects patient, date, time and duration, posts the appointment, then
 * refreshes the list.
 */
package com.brilaza.appointments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.SearchEvent;
import com.brilaza.R;
import com.brilaza.api.ApiClient;
import com.brilaza.api.ApiService;
import com.brilaza.components.AlertDialogHelper;
import com.brilaza.components.CrossfadeHelper;
import com.brilaza.components.DelayAutoCompleteTextView;
import com.brilaza.components.FontelloIcon;
import com.brilaza.models.Appointment;
import com.brilaza.models.Office;
import com.brilaza.models.OfficeResponse;
import com.brilaza.models.Patient;
import com.brilaza.registration.RegistrationActivity;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.orhanobut.hawk.Hawk;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the navigation drawer's item listener, so drawer clicks arrive in
 * onNavigationItemSelected.
 */
public class AppointmentListActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private Toolbar toolbar;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private SearchView searchView;

    /**
     * Patient picked from the autocomplete suggestions. It is reset to null each time the schedule
     * dialog opens, and while it is null the schedule button refuses to submit.
     */
    private Patient selectedPatient;
    /**
     * Office whose exam rooms fill the exam spinner. It is set to the first office once offices
     * load and updated on each office selection.
     */
    private Office selectedOffice;
    /**
     * Date whose schedule the list shows. It is assigned only in setDate, which keeps the title
     * and the loaded list in step with it.
     */
    private Date selectedDate;
    /**
     * Date and time chosen in the schedule dialog, shared by the date and time picker listeners.
     * Each listener re-reads it before applying its own fields, so a time pick keeps the chosen
     * day and a date pick keeps the chosen hour.
     */
    private Date selectedDateTime;
    /**
     * Current search text. It is cleared on each successful load because a new adapter starts
     * unfiltered.
     */
    private String searchQuery;
    /**
     * Adapter for the shown appointments. It is null until the first successful load, which is why
     * the search listener checks it before filtering.
     */
    private AppointmentListAdapter appointmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The floating button opens the appointment scheduling dialog.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showScheduleDialog();
                }
            });
        }

        // The icon comes from the Material icon font and is tinted with the text color.
        fab.setImageDrawable(new IconDrawable(this, MaterialIcons.md_alarm_add)
                .colorRes(R.color.textColor)
                .actionBarSize());

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu icon to the drawer. syncState makes the icon match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        navigationView.getMenu().findItem(R.id.get_training).setIcon(new IconDrawable(this, MaterialIcons.md_live_help)
                .colorRes(R.color.colorPrimary)
                .actionBarSize());

        navigationView.getMenu().findItem(R.id.logout).setIcon(new IconDrawable(this, MaterialIcons.md_exit_to_app)
                .colorRes(R.color.colorPrimary)
                .actionBarSize());

        navigationView.setNavigationItemSelectedListener(this);

        // Appointment list
        listView = (ListView) findViewById(R.id.appointment_list_view);

        // Set an item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The row's appointment comes from the list's adapter at the clicked position. The
                // footer was added as not selectable, so only real rows reach this handler.
                Appointment appointment = (Appointment)listView.getAdapter().getItem(position);
                if (appointment != null) {
                    String appointmentID = appointment.getId();
                    // Only appointments with a non-empty id open the detail screen, which receives
                    // the id under the "AppointmentID" extra.
                    if ((appointmentID != null) && (!appointmentID.isEmpty())) {
                        // start intent
                        Intent intent = new Intent(AppointmentListActivity.this, AppointmentActivity.class);
                        intent.putExtra("AppointmentID", appointmentID);
                        startActivity(intent);
                    }
                }
            }
        });

        // The footer is an empty spacer that lets the last row scroll clear of the floating
        // button.
        final LinearLayout footer = (LinearLayout) getLayoutInflater().inflate(R.layout.footer_appointment_list, null);
        listView.addFooterView(footer, null, false);
        // The button's measured height is known only after layout, so the footer is sized here.
        // Its height is the button height plus 32dp: a 56dp button on a 2x screen gives 112 + 64 =
        // 176 px. The listener then removes itself, so sizing happens once.
        fab.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(
                    View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int fabHeight = fab.getMeasuredHeight();
                int extraPadding = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
                fabHeight += extraPadding;
                footer.setMinimumHeight(fabHeight);
                fab.removeOnLayoutChangeListener(this);
            }
        });

        // Pulldown-to-refresh
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        // Starting a pull reloads the currently selected date. Whether a pull may begin is left to
        // the library's default content check.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshAppointments();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        searchQuery = "";
        searchView = (SearchView) findViewById(R.id.searchView);
        final Activity activity = this;
        searchView.setOnQueryTextListener( new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only logs the search, hides the keyboard and drops focus, because
                // filtering already runs on each change. Returning false leaves the default submit
                // handling in place.
                Answers.getInstance().logSearch(new SearchEvent().putQuery(query));
                hideKeyboard(activity);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each edit filters the current adapter, and returning true marks the change as
                // handled. Before the first load there is no adapter, so the text is only stored.
                searchQuery = newText;
                if (appointmentAdapter != null) {
                    appointmentAdapter.getFilter().filter(searchQuery);
                }
                return true;
            }
        });
        searchView.clearFocus();

        // Starts on the current date. setDate triggers the first load through autoRefresh, so
        // refreshLayout must already be assigned at this point.
        setDate(new Date());

        final Button getTrainingBtn = (Button) findViewById(R.id.get_training_button);
        getTrainingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { openTrainingLink(); }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Appointment List"));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard when a touch lifts or moves outside the focused text field. WebKit
        // edit fields are left alone.
        View v = getCurrentFocus();
        if (v != null &&
            (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE) &&
            v instanceof EditText &&
            !v.getClass().getName().startsWith("android.webkit.")) {
            int scrcoords[] = new int[2];
            v.getLocationOnScreen(scrcoords);
            // Converts screen coordinates into the view's parent coordinates so they can be
            // compared with getLeft and getRight. For example, a view at screen x 100 with left 20
            // and a touch at raw x 90 gives 90 + 20 - 100 = 10. That is less than 20, so the touch
            // counts as outside.
            float x = ev.getRawX() + v.getLeft() - scrcoords[0];
            float y = ev.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom()) {
                hideKeyboard(this);
                searchView.clearFocus();
            }
        }

        // The event is always passed on, so taps still reach their targets after the keyboard is
        // hidden.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Static so that listeners holding only an Activity can call it. It uses the decor view's
     * window token, so it works whichever view has focus. It does nothing when the activity or its
     * window is missing.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.appointment_list, menu);

        menu.findItem(R.id.action_calendar).setIcon(new IconDrawable(this, FontelloIcon.fe_calendar)
                .colorRes(R.color.textColor)
                .actionBarSize());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_calendar) {
            // The picker opens on the date currently shown, and a pick reloads the list through
            // setDate.
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePicker = new DatePickerDialog(this,  new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int yearPicked, int monthOfYear, int dayOfMonth) {
                    // Builds midnight of the picked day in the default time zone. Both the picker
                    // and the calendar use 0-based months, so the month passes through unchanged.
                    GregorianCalendar calendar = new GregorianCalendar(yearPicked, monthOfYear, dayOfMonth);
                    setDate(calendar.getTime());
                }
            }, year, month, day);

            // Show the calendar view without week numbers
            datePicker.getDatePicker().setCalendarViewShown(true);
            // If the calendar view rejects the week-number setting with
            // UnsupportedOperationException, the dialog still opens.
            try {
                datePicker.getDatePicker().getCalendarView().setShowWeekNumber(false);
            } catch (UnsupportedOperationException e) {
                // do nothing
            }

            // Spinners are hidden so that only the calendar view is shown.
            datePicker.getDatePicker().setSpinnersShown(false);
            datePicker.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Training opens the configured link in a viewer app. Logout deletes the stored login flag
        // and credentials, opens registration in a new task, and finishes this screen.
        if (id == R.id.get_training) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.get_training_link))));
        } else if (id == R.id.logout) {
            // Clear login info
            Hawk.delete("isLoggedIn");
            Hawk.delete("username");
            Hawk.delete("password");

            Intent intent = new Intent(this, RegistrationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }

        // The drawer closes after every item, and returning true shows the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void openTrainingLink() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.get_training_link))));
    }

    private void setDate(Date d) {
        selectedDate = d;
        // The title shows the full month name, the unpadded day and a four-digit year, using the
        // default locale.
        setTitle(new SimpleDateFormat("MMMM d, yyyy").format(d));
        // autoRefresh shows the pull header and fires onRefreshBegin, so a date change reaches the
        // network through the pull handler.
        refreshLayout.autoRefresh();
    }

    private void refreshAppointments() {
        loadAppointments(selectedDate);
    }

    private void loadAppointments(Date d) {
        final Activity activity = this;

        String username = Hawk.get("username");
        String password = Hawk.get("password");
        // Locale.US keeps the eight digits ASCII in any device locale. The same string is passed
        // three times: as the first argument and as the last two.
        final String selectedDateString = new SimpleDateFormat("yyyyMMdd", Locale.US).format(d);

        ApiService service = ApiClient.createService(ApiService.class);
        Call<List<Appointment>> call = service.loadDrDailySchedule(selectedDateString, username, password, selectedDateString, selectedDateString);
        // The request runs asynchronously, and one of the two callbacks below ends each request.
        call.enqueue(new Callback<List<Appointment>>() {
            @Override
            public void onResponse(Call<List<Appointment>> call, Response<List<Appointment>> response) {
                // Only status 200 counts as success; any other code shows the connection error and
                // keeps the old list.
                if (response.code() == 200) {
                    // Copy to arraylist so it can be adapted
                    List<Appointment> appointments = response.body();
                    // The query is cleared before the new adapter replaces the old one. setQuery
                    // fires the change listener, which filters the outgoing adapter with the empty
                    // text.
                    searchQuery = "";
                    searchView.setQuery("", true);

                    // The body is copied into an ArrayList so the adapter holds its own mutable
                    // list.
                    appointmentAdapter = new AppointmentListAdapter(activity, new ArrayList<Appointment>(appointments));
                    listView.setAdapter(appointmentAdapter);
                } else {
                    AlertDialogHelper.showAlert(activity, getString(R.string.connection_error));
                }

                // Ending the refresh in every outcome hides the pull header again.
                refreshLayout.refreshComplete();
            }

            @Override
            public void onFailure(Call<List<Appointment>> call, Throwable t) {
                AlertDialogHelper.showAlert(activity, getString(R.string.connection_error));
                refreshLayout.refreshComplete();
            }
        });
    }

    /**
     * Shows a message over the schedule dialog. Pressing its button dismisses the whole schedule
     * dialog, so it serves both for errors and for the success notice.
     */
    private void showErrorDialog(String errors, final AlertDialog appointmentDialog) {
        AlertDialogHelper.showAlert(appointmentDialog.getContext(), errors, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                appointmentDialog.dismiss();
            }
        });
    }

    private void showScheduleDialog() {
        // The layout is inflated without a parent, and its views are looked up through the dialog
        // only once it is shown.
        final AlertDialog appointmentDialog = new AlertDialog.Builder(this)
                .setView(getLayoutInflater().inflate(R.layout.dialog_schedule_appointment, null))
                .setPositiveButton(R.string.action_schedule_appointment, null)
                .setNegativeButton(R.string.action_cancel, null)
                .setTitle(R.string.schedule_appointment)
                .create();

        // The controls are wired once the dialog is shown, so the positive button can get its own click
        // listener and the dialog stays open while the form is invalid.
        appointmentDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // Controls that live within the main content
                final RelativeLayout progress = (RelativeLayout) appointmentDialog.findViewById(R.id.progress);
                // The content and the progress panel trade places by crossfade while offices load
                // and while an appointment is being created.
                final View content = appointmentDialog.findViewById(R.id.scheduleContent);
                final DelayAutoCompleteTextView patientId = (DelayAutoCompleteTextView) appointmentDialog.findViewById(R.id.patientId);
                final ProgressBar patientIdProgress = (ProgressBar) appointmentDialog.findViewById(R.id.patientIdProgress);
                final Spinner office = (Spinner) appointmentDialog.findViewById(R.id.office);
                final Spinner exam = (Spinner) appointmentDialog.findViewById(R.id.exam);
                final EditText reason = (EditText) appointmentDialog.findViewById(R.id.reason);
                final EditText date = (EditText) appointmentDialog.findViewById(R.id.date);
                final EditText time = (EditText) appointmentDialog.findViewById(R.id.time);
                final EditText duration = (EditText) appointmentDialog.findViewById(R.id.duration);
                final EditText notes = (EditText) appointmentDialog.findViewById(R.id.notes);

                // Params needed for API calls
                final String username = Hawk.get("username");
                final String password = Hawk.get("password");

                // Patient auto-completion
                patientId.setProgressBar(patientIdProgress);
                patientId.setAdapter(new PatientSearchAdapter(appointmentDialog.getContext()));
                patientId.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // when selecting we have to store the item somewhere in order
                        // to be able to retrieve patient id.
                        selectedPatient = (Patient) parent.getItemAtPosition(position);
                        // The field shows the patient's name, while the id is taken from
                        // selectedPatient when submitting.
                        patientId.setText(selectedPatient.getName());
                    }
                });
                // The patient, office and date/time are reset on every opening so a previous
                // dialog's choices are not reused.
                selectedPatient = null;

                // Offices
                /* Initialize selected office to empty. */
                selectedOffice = null;

                // Initialize selected date/time to null to force user to pick
                selectedDateTime = null;

                // Populate dropdowns with office names and exams as they are specific to the office
                final ApiService service = ApiClient.createService(ApiService.class);
                // Offices are fetched each time the dialog opens. The progress panel stays up
                // until they arrive.
                Call<OfficeResponse> call = service.fetchOffices(username, password);
                call.enqueue(new Callback<OfficeResponse>() {
                    @Override
                    public void onResponse(Call<OfficeResponse> call, Response<OfficeResponse> response) {
                        if (response.code() == 200) {
                            OfficeResponse officeResponse = response.body();
                            // The status is compared case-insensitively with "ok". Any other
                            // status shows the server's error text, and dismissing that message
                            // closes the schedule dialog.
                            if (officeResponse.getStatus().toLowerCase().contentEquals("ok")) {
                                // Get all offices
                                final List<Office> offices = officeResponse.getOffices();

                                // Prepopulate exam based on the default (first) office
                                selectedOffice = offices.get(0);

                                // Populate office names in dropdown
                                populateSpinner(appointmentDialog.getContext(), office, officeResponse.getOfficeNames());
                                populateSpinner(appointmentDialog.getContext(), exam, selectedOffice.getExamrooms());

                                // Setup the listener to update the exam list based on selected office
                                assert office != null;
                                // Picking an office refills the exam spinner with that office's
                                // rooms.
                                office.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        selectedOffice = offices.get(position);
                                        populateSpinner(appointmentDialog.getContext(), exam, selectedOffice.getExamrooms());
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                        /* Set the defaults when none of the offices have been selected */
                                        parent.setSelection(0);
                                        selectedOffice = offices.get(0);
                                        populateSpinner(appointmentDialog.getContext(), exam, selectedOffice.getExamrooms());
                                    }
                                });

                                // The progress dialog dismissed
                                CrossfadeHelper.hideWithCrossfade(appointmentDialog.getContext(), progress, content);
                            } else {
                                showErrorDialog(officeResponse.getErrors(), appointmentDialog);
                            }
                        } else {
                            showErrorDialog(getString(R.string.connection_error), appointmentDialog);
                        }

                        refreshLayout.refreshComplete();
                    }

                    @Override
                    public void onFailure(Call<OfficeResponse> call, Throwable t) {
                        showErrorDialog(getString(R.string.connection_error), appointmentDialog);
                    }
                });

                // Set date picker launcher
                setDatePicker(appointmentDialog.getContext(), date);

                // Set time picker launcher
                setTimePicker(appointmentDialog.getContext(), time);

                // Override OK button behavior to prevent dialog from closing on error
                Button scheduleButton = appointmentDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The dialog's own listener is replaced, so a tap that fails validation leaves the
                // dialog open.
                scheduleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Make sure a patient and date has been selected
                        View focusView = null;
                        boolean cancel = false;
                        // Every missing field gets its own error, and focus goes to the last one
                        // in the order patient, date, time, duration. For example, with both
                        // patient and duration missing, focus lands on duration.
                        if (selectedPatient == null) {
                            patientId.setError(getString(R.string.error_field_required));
                            focusView = patientId;
                            cancel = true;
                        }
                        if (TextUtils.isEmpty(date.getText())) {
                            date.setError(getString(R.string.error_field_required));
                            focusView = date;
                            cancel = true;
                        }
                        if (TextUtils.isEmpty(time.getText())) {
                            time.setError(getString(R.string.error_field_required));
                            focusView = time;
                            cancel = true;
                        }
                        if (TextUtils.isEmpty(duration.getText())) {
                            duration.setError(getString(R.string.error_field_required));
                            focusView = duration;
                            cancel = true;
                        }
                        if (cancel) {
                            focusView.requestFocus();
                        } else {

                            // I - Show other progress with crossfade
                            CrossfadeHelper.showWithCrossfade(appointmentDialog.getContext(), progress, content);

                            // II - Make API call to create appointment
                            // the selected date is going to be in the form yyyyMMdd_HH:mm
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HH:mm", Locale.US);
                            // A 2:30 PM pick is sent as the eight date digits, an underscore, then
                            // 14:30.
                            final String scheduledTime = sdf.format(selectedDateTime);

                            // The exam is sent as its spinner position plus one, so the first room
                            // is 1. Duration, notes and reason are sent as the raw typed text.
                            Call<Appointment> call = service.createAppointment(username, password, true, selectedPatient.getId(), selectedOffice.getOfficeId(), exam.getSelectedItemPosition() + 1, scheduledTime, duration.getText().toString(), notes.getText().toString(), reason.getText().toString());
                            call.enqueue(new Callback<Appointment>() {
                                @Override
                                public void onResponse(Call<Appointment> call, Response<Appointment> response) {
                                    // On 200 the success notice appears, its button closes the
                                    // dialog, and the list reloads for the selected date. On any
                                    // failure the alert stays over the form, and the content is
                                    // shown again for a retry.
                                    if (response.code() == 200) {
                                        showErrorDialog(getString(R.string.prompt_created_appointment), appointmentDialog);
                                        refreshLayout.autoRefresh();
                                    } else {
                                        AlertDialogHelper.showAlert(appointmentDialog.getContext(), getString(R.string.connection_error));
                                        CrossfadeHelper.hideWithCrossfade(appointmentDialog.getContext(), progress, content);
                                    }
                                }

                                @Override
                                public void onFailure(Call<Appointment> call, Throwable t) {
                                    AlertDialogHelper.showAlert(appointmentDialog.getContext(), getString(R.string.connection_error));
                                    CrossfadeHelper.hideWithCrossfade(appointmentDialog.getContext(), progress, content);
                                }
                            });
                        }
                    }
                });
            }
        });

        // Showing the dialog fires onShow, which wires the controls and starts the office fetch.
        appointmentDialog.show();
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Create Appointment"));
    }

    /**
     * Replaces the spinner's adapter with a fresh one over the given list, using the platform's
     * simple spinner layouts.
     */
    private void populateSpinner(Context context, Spinner spinner, List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * The calendar is seeded with selectedDateTime, or the current time if nothing is picked yet.
     * The listener re-reads selectedDateTime before setting year, month and day, so a time already
     * picked is kept. The field shows the date as MM/dd/yyyy.
     */
    private void setDatePicker(final Context context, final EditText datePicker) {
        final Calendar appointmentDate = Calendar.getInstance();
        if (selectedDateTime != null) {
            appointmentDate.setTime(selectedDateTime);
        }

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (selectedDateTime != null) appointmentDate.setTime(selectedDateTime);
                appointmentDate.set(Calendar.YEAR, year);
                appointmentDate.set(Calendar.MONTH, monthOfYear);
                appointmentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                datePicker.setText(sdf.format(appointmentDate.getTime()));
                selectedDateTime = appointmentDate.getTime();
            }
        };

        datePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the calendar's latest value, so reopening shows the previous
                // pick.
                new DatePickerDialog(context, date, appointmentDate.get(Calendar.YEAR), appointmentDate.get(Calendar.MONTH), appointmentDate.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Mirrors setDatePicker for the hour and minute. The listener re-reads selectedDateTime first,
     * so a day already picked is kept. The field shows 12-hour text: 14:05 becomes "02:05 PM".
     */
    private void setTimePicker(final Context context, final EditText timePicker) {
        final Calendar appointmentDate = Calendar.getInstance();
        if (selectedDateTime != null) {
            appointmentDate.setTime(selectedDateTime);
        }

        final TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePickerView, int hourOfDay, int minute) {
                if (selectedDateTime != null) appointmentDate.setTime(selectedDateTime);
                appointmentDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
                appointmentDate.set(Calendar.MINUTE, minute);

                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
                timePicker.setText(sdf.format(appointmentDate.getTime()));
                selectedDateTime = appointmentDate.getTime();
            }
        };

        timePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false opens the time dialog in 12-hour mode, matching the field's text
                // format.
                new TimePickerDialog(context, time, appointmentDate.get(Calendar.HOUR_OF_DAY), appointmentDate.get(Calendar.MINUTE), false).show();
            }
        });
    }
}
