/*
 * Binds a list of Appointment objects to list rows, filling in the patient name, time, reason,
 * room, a colored status and an avatar that loads in the background. ArrayAdapter keeps the list
 * it is given, so its clear and add calls change the same list that getCount and getAppointment
 * read. The filter copies that list when getFilter is first called. It matches the copy by a
 * case-insensitive substring of the patient name and writes the matches back into the shared list.
 */
package com.brilaza.appointments;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brilaza.R;
import com.brilaza.components.ImageDownloadTask;
import com.brilaza.models.Appointment;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AppointmentListAdapter extends ArrayAdapter implements Filterable {

    private Context context;
    /**
     * This is the same list handed to the superclass, so after a filter run it holds only the
     * published matches.
     */
    private List<Appointment> appointments;

    @Override
    public Object getItem(int pos) {
        return getAppointment(pos);
    }

    /**
     * Filters against its own copy taken at construction, so clearing the adapter's list does not
     * lose the appointments that stop matching.
     */
    private class AppointmentFilter extends Filter {
        private ArrayList<Appointment> allAppointments = new ArrayList<>();

        public AppointmentFilter(List<Appointment> allAppointments) {
            synchronized (this) {
                this.allAppointments.addAll(allAppointments);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes null here and, like an empty string, takes the else branch
            // that returns every appointment.
            String filterString = constraint == null ? null : constraint.toString().toLowerCase();

            FilterResults filterResults = new FilterResults();

            if (filterString != null && filterString.length() > 0) {
                ArrayList<Appointment> tempList = new ArrayList<Appointment>();

                for (Appointment appointment : this.allAppointments) {
                    // Matching is a case-insensitive substring test on the patient name; for
                    // example the text "ann" matches "Joanne Smith".
                    if (appointment.getPatient().toLowerCase().contains(filterString))
                        tempList.add(appointment);
                }

                filterResults.values = tempList;
                filterResults.count = tempList.size();
            } else {
                synchronized (this) {
                    // Returns the copy itself rather than a new list; publishResults only reads
                    // from it.
                    filterResults.values = this.allAppointments;
                    filterResults.count = this.allAppointments.size();
                }
            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because both branches of performFiltering store an ArrayList.
            ArrayList<Appointment> resultValues = (ArrayList<Appointment>) results.values;

            AppointmentListAdapter.this.notifyDataSetChanged();
            // Rewrites the shared list, so the visible rows become the matches in the order they
            // have in the copy.
            AppointmentListAdapter.this.clear();
            int count = resultValues.size();
            for (int i = 0; i < count; i++) {
                Appointment appointment = resultValues.get(i);
                AppointmentListAdapter.this.add(appointment);
            }
            AppointmentListAdapter.this.notifyDataSetInvalidated();
        }
    }

    public AppointmentListAdapter(Context context, ArrayList<Appointment> appointments) {
        super(context, 0, appointments);

        this.context = context;
        this.appointments = appointments;
    }

    @Override
    public int getCount() {
        // Reads the backing list directly, so the count follows whatever the filter last
        // published.
        return this.appointments.size();
    }

    public Appointment getAppointment(int position) {
        return this.appointments.get(position);
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        Appointment appointment = getAppointment(position);

        if (contentView == null) {
            contentView = LayoutInflater.from(getContext()).inflate(R.layout.row_appointment_list, parent, false);
        }

        TextView patientName = (TextView) contentView.findViewById(R.id.patientName);
        TextView date = (TextView) contentView.findViewById(R.id.dateLabel);
        TextView reason = (TextView) contentView.findViewById(R.id.reasonLabel);
        TextView room = (TextView) contentView.findViewById(R.id.roomLabel);
        TextView status = (TextView) contentView.findViewById(R.id.statusLabel);
        CircleImageView avatar = (CircleImageView) contentView.findViewById(R.id.avatar);

        patientName.setText(appointment.getPatient());

        // Uses a 12-hour clock with an AM/PM marker, so 14:05 shows as 02:05 PM. A missing date
        // leaves the label blank.
        DateFormat dateFormatter = new SimpleDateFormat("hh:mm a");
        if (appointment.getScheduledDate() != null) {
            date.setText(dateFormatter.format(appointment.getScheduledDate()));
        } else {
            date.setText("");
        }

        reason.setText(appointment.getReason());
        room.setText(appointment.getExamRoom());

        setStatusLabel(status, appointment.getAppointmentStatus());

        // Setting the face icon first replaces whatever image a recycled row still held before
        // this row's download starts.
        IconDrawable defaultAvatar = new IconDrawable(avatar.getContext(), MaterialIcons.md_face)
                .colorRes(R.color.textColorSecondary)
                .sizeDp(72);
        avatar.setImageDrawable(defaultAvatar);
        // There are three cases. A non-empty URL starts a download that replaces the face icon
        // only if it succeeds, an empty URL keeps the face icon, and a null URL shows an error
        // icon.
        if (appointment.getPatientImageURL() != null) {
            if(!appointment.getPatientImageURL().isEmpty())
                new ImageDownloadTask(avatar).execute(appointment.getPatientImageURL());
        } else {
            IconDrawable erroAvatar = new IconDrawable(avatar.getContext(), MaterialIcons.md_error)
                    .colorRes(R.color.textColorSecondary)
                    .sizeDp(72);
            avatar.setImageDrawable(erroAvatar);
        }

        return contentView;
    }

    private Filter filter;

    @Override
    public Filter getFilter() {
        // The filter is created once, so its copy holds only the appointments present at the first
        // call; appointments added later never reach it.
        if (filter == null) {
            filter = new AppointmentFilter(appointments);
        }

        return filter;
    }

    /**
     * Shows the status text, or clears it when the status is null or exactly "None". The other
     * values are compared case-insensitively: "Arrived" gets colorSecondary, "In Session" gets
     * colorCallToAction, "Complete" gets colorPrimary, and anything else gets textColorSecondary.
     */
    private void setStatusLabel(TextView statusLabel, String status) {
        statusLabel.setText(status);

        if (status != null && !status.contentEquals("None")) {
            String statusString = status.toLowerCase();

            int color = R.color.textColorSecondary;
            if (statusString.contentEquals("arrived")) {
                color = R.color.colorSecondary;
            } else if (statusString.contentEquals("in session")) {
                color = R.color.colorCallToAction;
            } else if (statusString.contentEquals("complete")) {
                color = R.color.colorPrimary;
            }

            // Context.getColor exists from API 23; older versions go through Resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                statusLabel.setTextColor(statusLabel.getContext().getColor(color));
            } else {
                statusLabel.setTextColor(statusLabel.getResources().getColor(color));
            }
        } else {
            statusLabel.setText("");
        }
    }
}
