/*
 * Last registration step: copies the username and password onto the user handed on from the
 * earlier steps and validates them locally. Only when both pass does it send them with the
 * confirmation, the terms checkbox, the signup session and the app version. On acceptance it
 * writes the login to Hawk under the same keys that MainActivityTest sets to reach the appointment
 * list.
 */
package com.brilaza.registration;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brilaza.R;
import com.brilaza.api.ApiClient;
import com.brilaza.api.ApiService;
import com.brilaza.models.User;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

/**
 * Step 3: username, password and the terms of service. The login is stored once the account is created.
 */
public class RegistrationStepThree extends RegistrationStep {
  private EditText usernameField;
  private EditText passwordField;
  private EditText passwordConfirmField;
  private CheckBox termsCheckBox;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflate(inflater, container, R.layout.registration_step_three);
    usernameField = (EditText) view.findViewById(R.id.username);
    passwordField = (EditText) view.findViewById(R.id.password);
    passwordConfirmField = (EditText) view.findViewById(R.id.password_confirm);
    termsCheckBox = (CheckBox) view.findViewById(R.id.terms);
    return view;
  }

  @Override
  void next() {
    User user = userForm.getUser();
    user.setUsername(usernameField.getText().toString());
    user.setPassword(passwordField.getText().toString());
    // validate fills getValidationErrors with string resource ids for each field.
    user.validate();
    // Both showErrors calls run before the if, so each field shows its own errors even when the
    // other field also fails.
    boolean usernameValid = showErrors(usernameField, user.getValidationErrors().get("username"));
    boolean passwordValid = showErrors(passwordField, user.getValidationErrors().get("password"));
    if (usernameValid && passwordValid) {
      submit(ApiClient.createService(ApiService.class).signupStep3(user.getUsername(), user.getPassword(),
          passwordConfirmField.getText().toString(), termsCheckBox.isChecked(), user.getSignup_session(), version()));
    }
  }

  /**
   * Turns each resource id into its text and shows the texts, joined by newlines, as the field's
   * error, or clears the error when there are none. It returns true only for no errors: two ids
   * give a two-line error and false.
   */
  private boolean showErrors(EditText field, List<Integer> errors) {
    List<String> messages = new ArrayList<>();
    for (Integer error : errors) {
      messages.add(getString(error));
    }
    field.setError(messages.isEmpty() ? null : TextUtils.join("\n", messages));
    return messages.isEmpty();
  }

  @Override
  void onAccepted(User answer) {
    // The values stored come from the form's user, not from the server's answer; that user's email
    // was set by step 1.
    User user = userForm.getUser();
    Hawk.put("isLoggedIn", true);
    Hawk.put("username", user.getUsername());
    Hawk.put("password", user.getPassword());
    Hawk.put("email", user.getEmail());
  }
}
