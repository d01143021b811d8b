package com.brilaza.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.brilaza.R;
import com.brilaza.api.ApiClient;
import com.brilaza.api.ApiService;
import com.brilaza.appointments.AppointmentListActivity;
import com.brilaza.components.AlertDialogHelper;
import com.brilaza.components.CrossfadeHelper;
import com.brilaza.models.User;
import com.orhanobut.hawk.Hawk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A login activity that offers login via username/password.
 */
public class LoginActivity extends Activity {

  // region Fields
  private EditText usernameField;
  private EditText passwordField;
  private View progressView;
  private View loginForm;
  private LinearLayout mainLayout;
  // endregion

  // region Lifecycle
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    usernameField = (EditText) findViewById(R.id.username);
    passwordField = (EditText) findViewById(R.id.password);
    passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
          attemptLogin();
          return true;
        }
        return false;
      }
    });


    Button loginButton = (Button) findViewById(R.id.email_sign_in_button);

    loginButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        attemptLogin();
      }
    });

    loginForm = findViewById(R.id.login_form);
    progressView = findViewById(R.id.login_progress);

    mainLayout = (LinearLayout) findViewById(R.id.main_layout);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Answers.getInstance().logContentView(new ContentViewEvent()
        .putContentName("Login"));
  }

  /**
   * Go to RegistrationActivity.
   */
  public void register(View view) {
    Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }

  /**
   * Go to ForgotPassword activity.
   */
  public void forgotPassword(View view) {
    Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
    startActivity(intent);
  }

  /**
   * Go to AppointmentListActivity.
   */
  private void openAppointments() {
    Intent intent = new Intent(LoginActivity.this, AppointmentListActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
    finish();
  }
  // endregion

  // region Private Methods
  private void attemptLogin() {
    // close keyboard
    InputMethodManager imm = (InputMethodManager) mainLayout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

    // clear errors
    usernameField.setError(null);
    passwordField.setError(null);

    // remove stored login details
    Hawk.delete("isLoggedIn");
    Hawk.delete("username");
    Hawk.delete("password");

    // Store values at the time of the login attempt.
    String username = usernameField.getText().toString();
    String password = passwordField.getText().toString();

    boolean cancel = false;
    View focusView = null;

    // Check for a valid password.
    if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
      passwordField.setError(getString(R.string.error_invalid_password));
      focusView = passwordField;
      cancel = true;
    }

    // Check for a non-empty username.
    if (TextUtils.isEmpty(username)) {
      usernameField.setError(getString(R.string.error_field_required));
      focusView = usernameField;
      cancel = true;
    }

    if (cancel) {
      // There was an error; don't attempt login and focus the first
      // form field with an error.
      focusView.requestFocus();
    } else {
      // Show a progress spinner, and kick off a background task to
      // perform the user login attempt.
      CrossfadeHelper.showWithCrossfade(this, progressView, loginForm);

      // API service
      ApiService service = ApiClient.createService(ApiService.class);

      // call for API
      Call<User> call = service.loginUser(username, password, "false");
      call.enqueue(new Callback<User>() {
        @Override
        public void onResponse(Call<User> call, Response<User> response) {
          if (response.code() == 200) {
            // acquire user's data from response
            User user = response.body();

            if (user.getLogin_errors().isEmpty()) {
              // login is successful
              // store login details
              Hawk.put("isLoggedIn", true);
              Hawk.put("username", username);
              Hawk.put("password", password);

              // Crashlytics: set user info
              Crashlytics.setUserName(username);

              // Answers: login with account
              Answers.getInstance().logLogin(new LoginEvent()
                  .putMethod("LoginActivity")
                  .putSuccess(true));

              openAppointments();
            } else {
              // error in login credentials
              usernameField.setError(user.getLogin_errors());
            }
          } else {
            // the server failed to answer the login
            AlertDialogHelper.showAlert(mainLayout.getContext(), getString(R.string.connection_error));
          }
          // remove progress bar
          CrossfadeHelper.hideWithCrossfade(mainLayout.getContext(), progressView, loginForm);
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
          AlertDialogHelper.showAlert(mainLayout.getContext(), getString(R.string.connection_error));
          CrossfadeHelper.hideWithCrossfade(mainLayout.getContext(), progressView, loginForm);
        }
      });
    }
  }

  private boolean isPasswordValid(String password) {
    return password.length() > 4;
  }
  // endregion
}
