/*
 * Tests display rules without the list screen: the status label's text and colour, the avatar icon
 * chosen by photo URL, and the N/A and currency formatting of the overview. Before each test the
 * app is launched, and rows are built straight from AppointmentListAdapter holding a single
 * appointment.
 */
package com.brilaza.appointments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilaza.AppTestSupport;
import com.brilaza.R;
import com.brilaza.models.Appointment;
import com.brilaza.models.Patient;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import static com.brilaza.appointments.AppointmentListActivityTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppointmentRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startTheApp() throws Exception {
        AppTestSupport.launch(); // sets up the icon fonts and starts the server
    }

    /**
     * Builds a one-item adapter and asks for row 0 with a new parent, so each call renders a fresh
     * row view.
     */
    private View row(String status, String photoUrl) {
        Appointment appointment = new Appointment();
        appointment.setPatient("John Smith");
        appointment.setAppointmentStatus(status);
        appointment.setPatientImageURL(photoUrl);
        return new AppointmentListAdapter(context, new ArrayList<>(Arrays.asList(appointment)))
                .getView(0, null, new ListView(context));
    }

    /**
     * IconDrawable keeps its icon in a private field, read here by reflection to tell which
     * MaterialIcons glyph the avatar shows; the avatar's drawable must be an IconDrawable for get
     * to succeed.
     */
    private static Object icon(ImageView avatar) throws Exception {
        Field icon = IconDrawable.class.getDeclaredField("icon");
        icon.setAccessible(true);
        return icon.get(avatar.getDrawable());
    }

    @Test
    public void statusLabelIsColouredByStatusAndEmptyForNoneOrNull() {
        // Each case pairs a status with the colour resource expected for its label; the text is
        // shown as given, so the lowercase complete stays lowercase and still gets colorPrimary.
        Object[][] cases = {{"Arrived", R.color.colorSecondary}, {"In Session", R.color.colorCallToAction},
                {"complete", R.color.colorPrimary}, {"Scheduled", R.color.textColorSecondary}};
        for (Object[] c : cases) {
            TextView label = (TextView) row((String) c[0], "").findViewById(R.id.statusLabel);
            assertEquals(c[0], label.getText().toString());
            assertEquals(context.getColor((Integer) c[1]), label.getCurrentTextColor());
        }
        // None and a null status both leave the label empty.
        assertEquals("", text(row("None", ""), R.id.statusLabel));
        assertEquals("", text(row(null, ""), R.id.statusLabel));
    }

    @Test
    public void avatarIsThePhotoAFaceForAnEmptyUrlAndAnErrorForNone() throws Exception {
        // An empty URL gives the face icon and a null URL gives the error icon, so the two are
        // separate cases.
        assertEquals(MaterialIcons.md_face, icon((ImageView) row(null, "").findViewById(R.id.avatar)));
        assertEquals(MaterialIcons.md_error, icon((ImageView) row(null, null).findViewById(R.id.avatar)));
        // The photo URL is resolved against the server's base URL set by startServer; the avatar
        // becomes a BitmapDrawable only once the image has loaded.
        String photo = new URL(new URL(System.getProperty("brilaza.api.url")), "/photos/teal.png").toString();
        ImageView avatar = (ImageView) row(null, photo).findViewById(R.id.avatar);
        AppTestSupport.settle(() -> avatar.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void overviewShowsCurrencyAndNAForMissingValues() {
        Patient patient = new Patient();
        // The empty copay, reason and age test the missing-value rules, while the balance tests
        // currency formatting to two decimals.
        patient.setCopay("");
        patient.setBalance("120.5");
        patient.setAge("");
        Appointment appointment = new Appointment();
        appointment.setReason("");
        appointment.setExamRoom("Room A");
        appointment.setPatientInfo(patient);
        ArrayList<Pair<String, String>> overview = appointment.overview();
        // In the order the detail screen shows, index 0 is the scheduled time, N/A since none was
        // set; indexes 3 and 4 are copay and balance, so the empty copay gives $0.00 and 120.5
        // gives $120.50.
        assertEquals("N/A", overview.get(0).second);
        assertEquals("$0.00", overview.get(3).second);
        assertEquals("$120.50", overview.get(4).second);
        ListView list = new ListView(context);
        // Row 1 is the empty reason, checked as KeyValueAdapter renders it.
        assertEquals("N/A", text(new KeyValueAdapter(context, overview).getView(1, null, list), R.id.value));
        // With no birth date set and an empty age, both getters return N/A.
        assertEquals("N/A", patient.getDateOfBirth());
        assertEquals("N/A", patient.getAge());
    }
}
