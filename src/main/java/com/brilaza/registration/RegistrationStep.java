package com.brilaza.registration;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilaza.R;
import com.brilaza.components.AlertDialogHelper;
import com.brilaza.components.CrossfadeHelper;
import com.brilaza.models.User;

import lib.wizard.core.WizardStep;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A step of the registration wizard: it sends its part of the sign-up and, when the server accepts it, moves
 * the wizard on.
 */
public abstract class RegistrationStep extends WizardStep {
  final UserForm userForm = new UserForm();
  private View progressView;
  private View formView;
  private TextView errorsView;

  public UserForm getUserForm() {
    return userForm;
  }

  /**
   * Inflates the step's layout and wires its "next" button to next().
   */
  View inflate(LayoutInflater inflater, ViewGroup container, int layout) {
    View view = inflater.inflate(layout, container, false);
    progressView = view.findViewById(R.id.registration_progress);
    formView = view.findViewById(R.id.registration_form);
    errorsView = (TextView) view.findViewById(R.id.registration_errors);
    view.findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        next();
      }
    });
    return view;
  }

  abstract void next();

  /**
   * Called with the server's answer once it accepted the step.
   */
  abstract void onAccepted(User answer);

  /**
   * The app's version name, as the sign-up calls send it.
   */
  String version() {
    try {
      return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  void submit(Call<User> call) {
    errorsView.setText(null);
    CrossfadeHelper.showWithCrossfade(getActivity(), progressView, formView);
    call.enqueue(new Callback<User>() {
      @Override
      public void onResponse(Call<User> call, Response<User> response) {
        CrossfadeHelper.hideWithCrossfade(getActivity(), progressView, formView);
        User answer = response.body();
        if (response.code() != 200) {
          AlertDialogHelper.showAlert(getActivity(), getString(R.string.connection_error));
        } else if (Boolean.TRUE.equals(answer.getSuccess())) {
          onAccepted(answer);
          ((RegistrationActivity) getActivity()).getWizard().goNext();
        } else {
          errorsView.setText(answer.getErrors());
        }
      }

      @Override
      public void onFailure(Call<User> call, Throwable t) {
        CrossfadeHelper.hideWithCrossfade(getActivity(), progressView, formView);
        AlertDialogHelper.showAlert(getActivity(), getString(R.string.connection_error));
      }
    });
  }
}
