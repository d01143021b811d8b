/*
 * First registration step: sends the name, office phone and email, with the app version, to the
 * signup call. Once submit in RegistrationStep sees the server accept, the server's answer becomes
 * the user that the later steps read.
 */
package com.brilaza.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brilaza.R;
import com.brilaza.api.ApiClient;
import com.brilaza.api.ApiService;
import com.brilaza.models.User;

/**
 * Step 1: name, office phone and email. The server's answer carries the sign-up session and the choices of step 2.
 */
public class RegistrationStepOne extends RegistrationStep {
  private EditText nameField;
  private EditText officePhoneField;
  private EditText emailField;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflate(inflater, container, R.layout.registration_step_one);
    nameField = (EditText) view.findViewById(R.id.name);
    officePhoneField = (EditText) view.findViewById(R.id.office_phone);
    emailField = (EditText) view.findViewById(R.id.email);
    return view;
  }

  @Override
  void next() {
    submit(ApiClient.createService(ApiService.class).signup(nameField.getText().toString(),
        officePhoneField.getText().toString(), emailField.getText().toString(), version()));
  }

  @Override
  void onAccepted(User answer) {
    // The entered email is copied onto the answer before it replaces the form's user, so the user
    // handed on carries the email that step 3 stores with the login.
    answer.setEmail(emailField.getText().toString());
    userForm.setUser(answer);
  }
}
