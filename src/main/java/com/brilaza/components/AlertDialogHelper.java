/*
 * Shows a one-button message dialog that cannot be cancelled with back or an outside tap, with
 * optional listeners for the OK click and for dismissal. The shorter overloads pass null for the
 * listeners they leave out.
 */
package com.brilaza.components;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.brilaza.R;

public class AlertDialogHelper {
    public static void showAlert(Context context, String message) {
        showAlert(context, message, null, null);
    }

    public static void showAlert(Context context, String message, DialogInterface.OnClickListener okListener) {
        showAlert(context, message, okListener, null);
    }

    public static void showAlert(Context context, String message, DialogInterface.OnClickListener okListener,
                                 DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A null okListener still leaves an OK button that closes the dialog, which is the only
        // way out because cancelling is off.
        builder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.alert_ok), okListener);
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }
}
