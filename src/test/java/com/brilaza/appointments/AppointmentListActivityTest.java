/*
 * Tests the appointment list and holds helpers that the other test classes reuse. openList logs in
 * through Hawk and waits for the day's rows, patients reads the rows' patients, pickDate confirms
 * the date picker that is showing, text reads a TextView in a row, and assertTrainingLink checks a
 * view intent. The tests cover the day's title and rows, changing the day from the calendar menu,
 * filtering by name and logging a search, the training link from both the button and the drawer,
 * and logout.
 */
package com.brilaza.appointments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.util.Log;
import android.view.View;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.brilaza.AppTestSupport;
import com.brilaza.R;
import com.brilaza.models.Appointment;
import com.brilaza.registration.RegistrationActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppointmentListActivityTest {

    /** Starts the app with the server's doctor remembered and waits for the day's list. */
    static AppointmentListActivity openList() throws Exception {
        // Hawk needs initialising before the puts; these three keys are what launch checks to skip
        // registration.
        Hawk.init(RuntimeEnvironment.getApplication()).build();
        Hawk.put("isLoggedIn", true);
        Hawk.put("username", "drgrey");
        Hawk.put("password", "Clinic#2024");
        AppointmentListActivity activity = (AppointmentListActivity) AppTestSupport.launch();
        ListView list = (ListView) activity.findViewById(R.id.appointment_list_view);
        // The adapter is set only once the server's list arrives, so callers get a filled list.
        AppTestSupport.settle(() -> list.getAdapter() != null);
        return activity;
    }

    /** The patients of the list's rows. */
    static List<String> patients(AppointmentListActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.appointment_list_view);
        List<String> patients = new ArrayList<>();
        // When footers exist, ListView's adapter counts them but they hold no Appointment, so they
        // are left out: a count of 6 with one footer reads positions 0 to 4.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            patients.add(((Appointment) list.getAdapter().getItem(i)).getPatient());
        }
        return patients;
    }

    /** Picks the day in the date picker that is showing. */
    static void pickDate(Calendar day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the fields pass straight
        // through.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the date; the settle lets the list reload for the new day.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle(() -> true);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDaysAppointmentsAndAnotherDayFromTheCalendar() throws Exception {
        AppointmentListActivity activity = openList();
        Calendar day = Calendar.getInstance();
        // The title is the shown day in the MMMM d, yyyy pattern, with the month name in full.
        assertEquals(new SimpleDateFormat("MMMM d, yyyy").format(day.getTime()), activity.getTitle().toString());
        assertEquals(5, patients(activity).size());
        ListView list = (ListView) activity.findViewById(R.id.appointment_list_view);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Alice Smithers", text(first, R.id.patientName));
        assertEquals("08:15 AM", text(first, R.id.dateLabel));
        assertEquals("Follow-up", text(first, R.id.reasonLabel));
        assertEquals("Room A", text(first, R.id.roomLabel));
        assertEquals("Arrived", text(first, R.id.statusLabel));

        // The next day has a single appointment on the server, so the wait ends once the list
        // holds one row.
        day.add(Calendar.DAY_OF_MONTH, 1);
        shadowOf(activity).clickMenuItem(R.id.action_calendar);
        pickDate(day);
        AppTestSupport.settle(() -> patients(activity).size() == 1);
        assertEquals(new SimpleDateFormat("MMMM d, yyyy").format(day.getTime()), activity.getTitle().toString());
        assertEquals("[Linda Okafor]", patients(activity).toString());
    }

    @Test
    public void filtersRowsByPatientNameAndLogsASubmittedSearch() throws Exception {
        AppointmentListActivity activity = openList();
        SearchView search = (SearchView) activity.findViewById(R.id.searchView);
        // The uppercase query still keeps two rows, so name matching ignores case.
        search.setQuery("SMI", false);
        AppTestSupport.settle(() -> patients(activity).size() == 2);
        assertEquals("[Alice Smithers, John Smith]", patients(activity).toString());
        // An empty query brings back all five rows.
        search.setQuery("", false);
        AppTestSupport.settle(() -> patients(activity).size() == 5);
        // a null constraint clears the filter too
        search.setQuery("SMI", false);
        AppTestSupport.settle(() -> patients(activity).size() == 2);
        ListView list = (ListView) activity.findViewById(R.id.appointment_list_view);
        ((Filterable) list.getAdapter()).getFilter().filter(null);
        AppTestSupport.settle(() -> patients(activity).size() == 5);

        // With submit set to true the query is submitted, which both filters down to one row and
        // logs a SearchEvent under the Answers tag.
        search.setQuery("garcia", true);
        AppTestSupport.settle(() -> patients(activity).size() == 1);
        assertTrue(ShadowLog.getLogsForTag("Answers").stream().anyMatch(log -> log.msg.equals("SearchEvent{query=garcia}")));
    }

    @Test
    public void opensTheTrainingLinkFromTheButtonAndTheDrawer() throws Exception {
        AppointmentListActivity activity = openList();
        activity.findViewById(R.id.get_training_button).performClick();
        // Robolectric's getNextStartedActivity takes each started intent off its queue, so the
        // second check sees only the intent from the drawer.
        assertTrainingLink(shadowOf(activity).getNextStartedActivity());
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's handler as a tap would, without opening the
        // drawer.
        drawer.getMenu().performIdentifierAction(R.id.get_training, 0);
        assertTrainingLink(shadowOf(activity).getNextStartedActivity());
    }

    static void assertTrainingLink(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent's data must equal the get_training_link string resource exactly.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.get_training_link), intent.getDataString());
    }

    @Test
    public void logsOutFromTheDrawer() throws Exception {
        AppointmentListActivity activity = openList();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.nav_view);
        // Logout must remove all three login keys, finish the list and start registration.
        drawer.getMenu().performIdentifierAction(R.id.logout, 0);
        assertNull(Hawk.get("isLoggedIn"));
        assertNull(Hawk.get("username"));
        assertNull(Hawk.get("password"));
        assertTrue(activity.isFinishing());
        assertTrue(AppTestSupport.next(activity) instanceof RegistrationActivity);
    }
}
