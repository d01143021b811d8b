/*
 * Second registration step: fills three spinners from the choice lists in the user handed on by
 * step 1. It then sends the selected state, specialty and job title with the signup session and
 * the app version. Acceptance needs no local change, so the next step gets the same user.
 */
package com.brilaza.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brilaza.R;
import com.brilaza.api.ApiClient;
import com.brilaza.api.ApiService;
import com.brilaza.models.User;

import java.util.List;

/**
 * Step 2: state, specialty and job title, each picked from the lists that step 1's answer gave.
 */
public class RegistrationStepTwo extends RegistrationStep {
  private Spinner stateSpinner;
  private Spinner specialtySpinner;
  private Spinner jobTitleSpinner;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflate(inflater, container, R.layout.registration_step_two);
    // The user must already hold the choice lists when the view is created, because the adapters
    // are built from them here.
    User user = userForm.getUser();
    stateSpinner = choices(view, R.id.state, user.getState_choices());
    specialtySpinner = choices(view, R.id.specialty, user.getSpecialty_choices());
    jobTitleSpinner = choices(view, R.id.job_title, user.getJob_title_choices());
    return view;
  }

  /**
   * Binds the spinner to the given list with the platform's simple item and dropdown layouts, and
   * returns it so that next() can read its selection.
   */
  private Spinner choices(View view, int id, List<String> choices) {
    Spinner spinner = (Spinner) view.findViewById(id);
    ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, choices);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner.setAdapter(adapter);
    return spinner;
  }

  @Override
  void next() {
    // getSelectedItem returns the chosen element of the String list, hence the casts.
    submit(ApiClient.createService(ApiService.class).signupStep2((String) stateSpinner.getSelectedItem(),
        (String) specialtySpinner.getSelectedItem(), (String) jobTitleSpinner.getSelectedItem(),
        userForm.getUser().getSignup_session(), version()));
  }

  @Override
  void onAccepted(User answer) {
    // the user handed on by step 1 still holds the session and the email that step 3 needs
  }
}
