/*
 * Shows one appointment's overview, fetched using the id passed in the AppointmentID extra.
 * onCreate wires up the toolbar and training button, then loadAppointment shows the progress view
 * and enqueues the request with the stored credentials. On a 200 reply the callback fills in the
 * patient header, the avatar and a key-value details list, then crossfades back to the content.
 * Any other reply, or a failure, shows an alert that closes the screen when dismissed. The pending
 * call is kept in a field so onDestroy can cancel it.
 */
package com.brilaza.appointments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brilaza.R;
import com.brilaza.api.ApiClient;
import com.brilaza.api.ApiService;
import com.brilaza.components.AlertDialogHelper;
import com.brilaza.components.CrossfadeHelper;
import com.brilaza.components.ImageDownloadTask;
import com.brilaza.models.Appointment;
import com.brilaza.models.Patient;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.orhanobut.hawk.Hawk;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppointmentActivity extends AppCompatActivity {

    private ListView detailsListView;
    private View progressView;
    private View overviewView;
    /**
     * Kept only so that onDestroy can cancel a request that is still in flight.
     */
    private Call<Appointment> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_appointment);
        // This slide pair is matched by the reverse pair in onBackPressed.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        overviewView = findViewById(R.id.appointmentOverview);
        progressView = findViewById(R.id.progress);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Button trainingButton = (Button) findViewById(R.id.get_training_button);
        trainingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTrainingLink();
            }
        });

        detailsListView = (ListView) findViewById(R.id.appointment_details_list_view);

        Intent intent = getIntent();
        String appointmentID = intent.getStringExtra("AppointmentID");
        loadAppointment(appointmentID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling makes Retrofit deliver onFailure with isCanceled true, which the callback
        // ignores.
        if (call != null) call.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has finished the activity, so this pair replaces the
        // default exit animation.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow, enabled in onCreate, behaves like the back key, including
            // its animation.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return false;
    }

    private void openTrainingLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(getResources().getString(R.string.get_training_link)));
        startActivity(intent);
    }

    private void loadAppointment(final String appointmentID) {

        CrossfadeHelper.showWithCrossfade(this, progressView, overviewView);

        // Hawk.get without a default returns null when the key is absent, and the value is passed
        // on as it is.
        String username = Hawk.get("username");
        String password = Hawk.get("password");
        final Context context = this;

        call = ApiClient
                .createService(ApiService.class)
                .loadAppointmentOverview(appointmentID, username, password);

        call.enqueue(new Callback<Appointment>() {

            @Override
            public void onResponse(Call<Appointment> call, Response<Appointment> response) {
                // Only an exact 200 counts as success, so other 2xx codes also lead to the error
                // dialog.
                if (response.code() == 200) {

                    Appointment overview = response.body();
                    Patient patient = overview.getPatientInfo();
                    View container = findViewById(R.id.patientDetailsBackground);
                    // Any gender starting with f in any case, such as Female or F, selects the
                    // female colour; every other value selects the male colour.
                    int bgColorRes = patient.getGender().toLowerCase().startsWith("f") ? R.color.colorFemale : R.color.colorMale;
                    // Context.getColor exists only from API 23 (M), so older devices use
                    // Resources.getColor.
                    container.setBackgroundColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getColor(bgColorRes) : getResources().getColor(bgColorRes));
                    TextView patientNameText = (TextView) findViewById(R.id.patientName);
                    TextView patientAgeText = (TextView) findViewById(R.id.patientDateOfBirth);
                    TextView patientNumberText = (TextView) findViewById(R.id.chart);
                    TextView patientIdText = (TextView) findViewById(R.id.patientId);

                    patientNameText.setText(overview.getPatient());
                    patientNumberText.setText(patient.getChart());
                    patientIdText.setText(patient.getId());
                    patientAgeText.setText(patient.getDateOfBirth() + " | " + patient.getAge());

                    CircleImageView avatarView = (CircleImageView) findViewById(R.id.avatar);
                    avatarView.setImageDrawable(new IconDrawable(avatarView.getContext(), MaterialIcons.md_face)
                            .colorRes(R.color.textColor)
                            .sizeDp(72));

                    // With an empty URL the face placeholder stays. A null URL replaces it with
                    // the error icon, and a non-empty URL is handed to ImageDownloadTask along
                    // with the view.
                    if(patient.getPatientImageURL() != null){
                        if(!patient.getPatientImageURL().isEmpty()){
                            new ImageDownloadTask(avatarView).execute(patient.getPatientImageURL());
                        }
                    }else{
                        avatarView.setImageDrawable(new IconDrawable(avatarView.getContext(), MaterialIcons.md_error)
                                .colorRes(R.color.textColor)
                                .sizeDp(72));
                    }

                    // overview() supplies the rows that the details list displays.
                    KeyValueAdapter adapter = new KeyValueAdapter(context, overview.overview());
                    detailsListView.setAdapter(adapter);

                    CrossfadeHelper.hideWithCrossfade(context, progressView, overviewView);

                    // Logged only after every view is filled, so a load that fails records no
                    // content view.
                    Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName("Appointment")
                                    .putContentId(patient.getId())
                    );
                } else {
                    showConnectionError();
                }

            }

            @Override
            public void onFailure(Call<Appointment> call, Throwable t) {
                // a call cancelled when the screen closed has no screen to show its error on
                if (!call.isCanceled()) showConnectionError();
            }
        });

    }

    private void showConnectionError() {
        // Dismissing the alert runs onBackPressed, which leaves the screen with the back
        // animation, since there is nothing to show.
        AlertDialogHelper.showAlert(detailsListView.getContext(), getString(R.string.connection_error), null, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onBackPressed();
            }
        });
    }

}
