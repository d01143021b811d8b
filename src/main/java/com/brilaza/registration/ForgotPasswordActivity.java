/*
 * Lets a user request a password reset by email. Pressing Enter in the field or tapping the button
 * both call attemptReset(), which hides the keyboard, checks the address locally, then swaps the
 * form for a progress view and sends the request asynchronously through Retrofit. The callback
 * reports the outcome in an alert or as an error on the email field, and always swaps the form
 * back in; on success, dismissing the alert closes the screen. onResume logs a content view to
 * Answers each time the screen shows.
 */
package com.brilaza.registration;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brilaza.R;
import com.brilaza.api.ApiClient;
import com.brilaza.api.ApiService;
import com.brilaza.components.AlertDialogHelper;
import com.brilaza.components.CrossfadeHelper;
import com.brilaza.models.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends Activity {

  // region Fields
  private EditText emailField;
  private View progressView;
  private View formView;
  private LinearLayout mainLayout;
  // endregion

  // region Lifecycle
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);

    emailField = (EditText) findViewById(R.id.email);

    Button emailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
    emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // IME_NULL is what an Enter key press delivers; returning true marks the action as handled
        // so the editor does nothing further with it.
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
          attemptReset();
          return true;
        }
        return false;
      }
    });

    emailSignInButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        attemptReset();
      }
    });

    progressView = findViewById(R.id.forgot_password_progress);
    formView = findViewById(R.id.forgot_password_form);


    // Serves as the focus target that pulls focus off the field, and as the context and window
    // token for the keyboard and the alerts.
    mainLayout = (LinearLayout) findViewById(R.id.main_layout);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Answers.getInstance().logContentView(new ContentViewEvent()
        .putContentName("Forgot Password"));
  }

  /**
   * Go back to Login page.
   */
  public void rememberPassword(View view){
    // finish() returns to the activity that started this one without sending anything.
    finish();
  }

  /**
   * Requests a password reset for the entered email.
   */
  private void attemptReset() {
    // give focus to the entire layout
    mainLayout.requestFocus();

    // close the keyboard
    InputMethodManager imm = (InputMethodManager) mainLayout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Focus moves to the layout first and the keyboard is then hidden with the layout's window
    // token, so input is closed before validation and the network call.
    imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);

    // reset errors.
    emailField.setError(null);

    // Store values at the time of the reset attempt.
    String email = emailField.getText().toString();

    // cancel and focusView record a failed check so the field can be focused instead of sending
    // the request.
    boolean cancel = false;
    View focusView = null;

    // Check for a valid email address.
    if (TextUtils.isEmpty(email)) {
      emailField.setError(getString(R.string.error_field_required));
      focusView = emailField;
      cancel = true;
    } else if (!isEmailValid(email)) {
      // The local check only requires an "@", so "name@" passes here and is left for the server to
      // judge.
      emailField.setError(getString(R.string.error_invalid_email));
      focusView = emailField;
      cancel = true;
    }

    if (cancel) {
      // There was an error; don't attempt reset and focus the first
      // form field with an error.
      focusView.requestFocus();
    } else {
      // update UI to show progress
      CrossfadeHelper.showWithCrossfade(this, progressView, formView);

      // create API service
      ApiService service = ApiClient.createService(ApiService.class);

      // call to API
      Call<User> call = service.requestPasswordReset(email);
      // enqueue runs the request off the main thread; on Android, Retrofit delivers both callbacks
      // on the main thread, so they can touch views directly.
      call.enqueue(new Callback<User>() {
        @Override
        public void onResponse(Call<User> call, Response<User> response) {
          // Only HTTP 200 is read as a server answer; any other code gets the generic
          // unknown-error alert.
          if (response.code() == 200) {
            // get response data
            User user = response.body();
            // Inside a 200 reply the server's success flag decides the outcome; on false, its
            // errors text is shown on the email field.
            if (user.getSuccess()) {
              // show success alert
              AlertDialogHelper.showAlert(mainLayout.getContext(), getString(R.string.reset_password_alert), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  // Closing the screen waits until the user acknowledges the alert.
                  finish();
                }
              });

              // reset errors
              emailField.setError(null);
            } else {
              // error
              emailField.setError(user.getErrors());
              emailField.requestFocus();
            }
          } else {
            AlertDialogHelper.showAlert(mainLayout.getContext(), getString(R.string.unknown_error));
          }
          // remove progress bar
          CrossfadeHelper.hideWithCrossfade(mainLayout.getContext(), progressView, formView);
        }

        @Override
        public void onFailure(Call<User> call, Throwable t) {
          // Network and parsing failures end here; the progress view is hidden so the form can be
          // used again.
          AlertDialogHelper.showAlert(mainLayout.getContext(), getString(R.string.connection_error));
          CrossfadeHelper.hideWithCrossfade(mainLayout.getContext(), progressView, formView);
        }
      });
    }
  }
  // endregion

  // region Helper Methods
  private boolean isEmailValid(String email) {
    return email.contains("@");
  }
  // endregion
}
