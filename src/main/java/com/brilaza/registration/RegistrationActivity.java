/*
 * Runs sign-up as a three-step wizard of fragments inside one container. Each time the wizard
 * moves on, the step change listener copies the user data gathered by the previous step into the
 * next step's form and logs the shown step to Answers. Finishing the wizard opens the appointment
 * list and closes this screen. The other methods handle the back animation, opening the terms link
 * and switching to login.
 */
package com.brilaza.registration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brilaza.R;
import com.brilaza.appointments.AppointmentListActivity;

import lib.wizard.core.FinishListener;
import lib.wizard.core.StepChangeListener;
import lib.wizard.core.Wizard;
import lib.wizard.core.WizardStep;

public class RegistrationActivity extends AppCompatActivity {
  private Wizard wizard;
  private View fragmentContainer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    setContentView(R.layout.activity_registration);

    // view
    fragmentContainer = findViewById(R.id.fragment);

    // register fragments
    RegistrationStepOne step1 = new RegistrationStepOne();
    RegistrationStepTwo step2 = new RegistrationStepTwo();
    RegistrationStepThree step3 = new RegistrationStepThree();
    // The anonymous listener below can capture the step objects because they are never reassigned.
    wizard = new Wizard.Builder(this, step1, step2, step3)
        .setContainerId(R.id.fragment)
        .setStepChangeListener(new StepChangeListener() {
          @Override
          public void onStepChanged(int step, WizardStep fragment) {
            String eventContent = "Step 1";

            // step is zero-based, so index 0 is logged as "Step 1".
            if (step == 0)
              eventContent = "Step 1";
            if (step == 1) {
              eventContent = "Step 2";
              // hand the data entered so far to the next step
              step2.getUserForm().setUser(step1.userForm.getUser());
            }
            if (step == 2) {
              eventContent = "Step 3";
              // Same hand-off as for step 2: step3 starts from the user object built in step2's
              // form.
              step3.getUserForm().setUser(step2.userForm.getUser());
            }

            // track event
            Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Registration")
                .putContentType(eventContent));
          }
        })
        .setFinishListener(new FinishListener() {
          @Override
          public void onFinish() {
            openAppointments();
          }
        })
        .build();

    // show wizard for registration
    wizard.show();

    // track event
    Answers.getInstance().logContentView(new ContentViewEvent()
        .putContentName("Registration")
        .putContentType("Step 1"));
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Applies the fade pair when leaving by back, matching the fade used on entry in onCreate.
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  /**
   * Open Terms of Service.
   */
  public void termsOfService(View view) {
    // The URL comes from the tos_link string resource and opens in whatever app handles
    // ACTION_VIEW for it.
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.tos_link))));
  }

  /**
   * Go to LoginActivity.
   */
  public void signIn(View view) {
    Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
    // FLAG_ACTIVITY_NEW_TASK together with finish() puts login in place of registration, so back
    // does not return here.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  public Wizard getWizard() {
    // Returns null before onCreate has built the wizard.
    return wizard;
  }

  /**
   * Go to AppointmentListActivity.
   */
  private void openAppointments() {
    Intent intent = new Intent(RegistrationActivity.this, AppointmentListActivity.class);
    // As in signIn, the appointment list replaces this screen once the last step finishes.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }
}
