/*
 * Tests the appointment detail screen against the running server. Tapping a row of the list opens
 * the screen with the patient header, the colorMale background and a five-row key/value list. A
 * request the server cannot answer shows the connection-error alert, and the activity finishes
 * once that alert is dismissed.
 */
package com.brilaza.appointments;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.brilaza.AppTestSupport;
import com.brilaza.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.brilaza.appointments.AppointmentListActivityTest.assertTrainingLink;
import static com.brilaza.appointments.AppointmentListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppointmentActivityTest {

    @Test
    public void showsTheDetailsOfATappedAppointment() throws Exception {
        AppointmentListActivity list = AppointmentListActivityTest.openList();
        ListView rows = (ListView) list.findViewById(R.id.appointment_list_view);
        // Position 1 is the second row of the day's list. A null view is enough to fire the list's
        // item listener, which starts the activity that next() then builds.
        rows.performItemClick(null, 1, 1); // John Smith at 9:00
        AppointmentActivity activity = AppTestSupport.next(list);
        ListView details = (ListView) activity.findViewById(R.id.appointment_details_list_view);
        // The details list gets its adapter only after the server's answer, so the checks below
        // wait for it.
        AppTestSupport.settle(() -> details.getAdapter() != null);

        assertEquals("John Smith", text(activity.getWindow().getDecorView(), R.id.patientName));
        assertEquals("SMJO0001", text(activity.getWindow().getDecorView(), R.id.chart));
        assertEquals("5001", text(activity.getWindow().getDecorView(), R.id.patientId));
        assertEquals("03/14/1961 | 65 years", text(activity.getWindow().getDecorView(), R.id.patientDateOfBirth));
        assertEquals(activity.getColor(R.color.colorMale),
                ((ColorDrawable) activity.findViewById(R.id.patientDetailsBackground).getBackground()).getColor());
        String[] keys = {"Scheduled Time", "Reason", "Exam Room", "Copay", "Balance"};
        // The null entry skips the exact value check for the scheduled time; only its 09:00 AM
        // ending is checked below.
        String[] values = {null, "Annual physical", "Exam Room 1", "$25.00", "$120.50"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], text(details.getAdapter().getView(i, null, details), R.id.key));
            if (values[i] != null) assertEquals(values[i], text(details.getAdapter().getView(i, null, details), R.id.value));
        }
        assertTrue(text(details.getAdapter().getView(0, null, details), R.id.value).endsWith("09:00 AM"));

        activity.findViewById(R.id.get_training_button).performClick();
        assertTrainingLink(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aConnectionErrorClosesTheScreen() throws Exception {
        // Called only for its setup: the stored login, Hawk and the running server.
        AppointmentListActivityTest.openList();
        // An id the server does not know makes the detail request fail, and the activity reports
        // this with the connection_error alert.
        Intent intent = new Intent().putExtra("AppointmentID", "no-such-appointment");
        AppointmentActivity activity = Robolectric.buildActivity(AppointmentActivity.class, intent).setup().get();
        AppTestSupport.settle(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.connection_error), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing the alert's positive button is what finishes the activity.
        AppTestSupport.settle(activity::isFinishing);
    }
}
