/*
 * Tests the schedule-appointment dialog that the list's floating button opens. One test finds a
 * patient through the delayed autocomplete, picks office, exam room, time and day, submits,
 * confirms, and then finds the new row on that day's list. The other test checks that an unknown
 * name offers no patient and that submitting with fields missing flags them and leaves the dialog
 * open.
 */
package com.brilaza.appointments;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilaza.AppTestSupport;
import com.brilaza.R;
import com.brilaza.components.DelayAutoCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.brilaza.appointments.AppointmentListActivityTest.patients;
import static com.brilaza.appointments.AppointmentListActivityTest.pickDate;
import static com.brilaza.appointments.AppointmentListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAppointmentTest {

    /** Opens the dialog from the list's floating button and waits for the offices. */
    private static AlertDialog openDialog(AppointmentListActivity activity) {
        // After the click the dialog is the latest one; its office spinner fills from the server,
        // with two offices here.
        activity.findViewById(R.id.fab).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AppTestSupport.settle(() -> ((Spinner) dialog.findViewById(R.id.office)).getCount() == 2);
        return dialog;
    }

    @Test
    public void schedulesAPatientFoundBySearchAtThePickedDayTimeAndRoom() throws Exception {
        AppointmentListActivity activity = AppointmentListActivityTest.openList();
        AlertDialog dialog = openDialog(activity);
        DelayAutoCompleteTextView patient = (DelayAutoCompleteTextView) dialog.findViewById(R.id.patientId);
        patient.setText("okaf");
        // The autocomplete queries after a delay, so the wait is on the adapter count rather than
        // a fixed pause.
        AppTestSupport.settle(() -> patient.getAdapter().getCount() == 1);
        // The dropdown must be showing for setListSelection and performCompletion to pick row 0,
        // which puts the patient's name in the field.
        patient.showDropDown();
        AppTestSupport.settle(() -> true);
        patient.setListSelection(0);
        patient.performCompletion();
        assertEquals("Linda Okafor", patient.getText().toString());

        ((Spinner) dialog.findViewById(R.id.office)).setSelection(1);
        // Choosing the second office refills the exam spinner, to three rooms here; index 2 is the
        // third room, which the new row later shows as Room C.
        Spinner exam = (Spinner) dialog.findViewById(R.id.exam);
        AppTestSupport.settle(() -> exam.getCount() == 3);
        exam.setSelection(2);
        // the time first, then the day: the appointment keeps both
        dialog.findViewById(R.id.time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes a 24-hour hour, so 13 and 30 mean 1:30 PM, which the new row shows as
        // 01:30 PM.
        timePicker.updateTime(13, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(() -> true);
        Calendar day = Calendar.getInstance();
        // Two days ahead; the list check later expects this appointment to be the only one on that
        // day.
        day.add(Calendar.DAY_OF_MONTH, 2);
        dialog.findViewById(R.id.date).performClick();
        pickDate(day);
        ((TextView) dialog.findViewById(R.id.duration)).setText("20");
        ((TextView) dialog.findViewById(R.id.reason)).setText("Checkup");
        // Submitting sends the appointment; the wait ends once a new AlertDialog, not the form
        // itself, is the latest dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != dialog);
        AlertDialog confirmation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.prompt_created_appointment),
                ((TextView) confirmation.findViewById(android.R.id.message)).getText().toString());
        // Dismissing the confirmation also closes the form dialog, as the wait below requires.
        confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(() -> !dialog.isShowing());

        // The list shows only the chosen day, so it is switched to the appointment's day to find
        // the new row.
        shadowOf(activity).clickMenuItem(R.id.action_calendar);
        pickDate(day);
        AppTestSupport.settle(() -> patients(activity).size() == 1);
        ListView list = (ListView) activity.findViewById(R.id.appointment_list_view);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Linda Okafor", text(row, R.id.patientName));
        assertEquals("01:30 PM", text(row, R.id.dateLabel));
        assertEquals("Room C", text(row, R.id.roomLabel));
        assertEquals("Checkup", text(row, R.id.reasonLabel));
    }

    @Test
    public void flagsMissingFieldsWithoutACallAndOffersNoPatientForAnUnknownName() throws Exception {
        AppointmentListActivity activity = AppointmentListActivityTest.openList();
        AlertDialog dialog = openDialog(activity);
        DelayAutoCompleteTextView patient = (DelayAutoCompleteTextView) dialog.findViewById(R.id.patientId);
        // An unmatched name still runs the search; the progress view turning GONE marks its end,
        // after which the adapter is empty and no popup shows.
        patient.setText("nobody by that name");
        View progress = dialog.findViewById(R.id.patientIdProgress);
        AppTestSupport.settle(() -> progress.getVisibility() == View.GONE);
        assertEquals(0, patient.getAdapter().getCount());
        assertFalse(patient.isPopupShowing());

        // The patient field is flagged although it holds text, since no patient was picked from
        // the suggestions.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String required = activity.getString(R.string.error_field_required);
        for (int id : new int[]{R.id.patientId, R.id.date, R.id.time, R.id.duration}) {
            assertEquals(required, ((TextView) dialog.findViewById(id)).getError().toString());
        }
        // After settling, the form is still the latest dialog, so no confirmation or error alert
        // was produced.
        AppTestSupport.settle(() -> true);
        assertTrue(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
