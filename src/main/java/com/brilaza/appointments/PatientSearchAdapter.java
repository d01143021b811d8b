/*
 * Supplies patient suggestions for an auto-complete field by sending the typed text to the search
 * API and showing each result's name, id and avatar. Android runs performFiltering on a worker
 * thread, where the blocking network call in searchPatients is allowed. publishResults then swaps
 * in the returned list on the UI thread. The username and password are read from Hawk storage on
 * every search.
 */
package com.brilaza.appointments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brilaza.R;
import com.brilaza.api.ApiClient;
import com.brilaza.api.ApiService;
import com.brilaza.components.ImageDownloadTask;
import com.brilaza.models.Patient;
import com.brilaza.models.PatientSearch;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.MaterialIcons;
import com.orhanobut.hawk.Hawk;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class PatientSearchAdapter extends BaseAdapter implements Filterable {

    private Context context;
    /**
     * Starts empty and is only ever replaced as a whole by a non-empty search result, never
     * changed in place.
     */
    private List<Patient> patients = new ArrayList<>();

    @Override
    public Object getItem(int pos) {
        return getPatient(pos);
    }

    public PatientSearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.patients.size();
    }

    public Patient getPatient(int position) {
        return this.patients.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids do not stay tied to a patient across searches.
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.row_auto_complete_patient, parent, false);
        }

        Patient patient = getPatient(position);
        CircleImageView avatar = (CircleImageView) contentView.findViewById(R.id.avatar);
        TextView label = (TextView) contentView.findViewById(R.id.patientName);
        TextView idLabel = (TextView) contentView.findViewById(R.id.patientId);

        label.setText(patient.getName());
        idLabel.setText(patient.getId());

        // Same avatar logic as the appointment list at 42dp: the face icon first, a download for a
        // non-empty URL and an error icon for a null URL.
        IconDrawable defaultAvatar = new IconDrawable(avatar.getContext(), MaterialIcons.md_face)
                .colorRes(R.color.textColorSecondary)
                .sizeDp(42);
        avatar.setImageDrawable(defaultAvatar);
        if (patient.getPatientImageURL() != null) {
            if(!patient.getPatientImageURL().isEmpty())
                new ImageDownloadTask(avatar).execute(patient.getPatientImageURL());
        } else {
            IconDrawable erroAvatar = new IconDrawable(avatar.getContext(), MaterialIcons.md_error)
                    .colorRes(R.color.textColorSecondary)
                    .sizeDp(42);
            avatar.setImageDrawable(erroAvatar);
        }

        return contentView;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter, which keeps no state between searches.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint leaves values unset and count at 0, which publishResults
                // treats like an empty search.
                if (constraint != null) {
                    List<Patient> patientList = searchPatients(PatientSearchAdapter.this.context, constraint.toString());
                    filterResults.values = patientList;
                    filterResults.count = patientList.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // An empty result keeps the previous patient list and only invalidates the view,
                // so the earlier suggestions stay in the adapter's data.
                if (results != null && results.count > 0) {
                    PatientSearchAdapter.this.patients = (List<Patient>)results.values;
                    PatientSearchAdapter.this.notifyDataSetChanged();
                } else {
                    PatientSearchAdapter.this.notifyDataSetInvalidated();
                }
            }
        };
    }

    /**
     * Blocks until the server answers, so it may only run off the UI thread, as performFiltering
     * does. It returns an empty list for a non-200 code, a status other than "ok" (compared
     * case-insensitively) or an I/O failure.
     */
    private List<Patient> searchPatients(Context context, String term) {
        String username = Hawk.get("username");
        String password = Hawk.get("password");

        ApiService service = ApiClient.createService(ApiService.class);
        Call<PatientSearch> call = service.searchPatients(username, password, term);

        try {
            // execute is Retrofit's synchronous call, which returns only after the response
            // arrives.
            Response<PatientSearch> response = call.execute();
            if (response.code() == 200) {
                PatientSearch container = response.body();
                String status = container.getStatus().toLowerCase();
                if (status.contentEquals("ok"))
                    return container.getPatients();
                else
                    return new ArrayList<>();
            } else {
                return new ArrayList<>();
            }
        } catch (IOException ex) {
            return new ArrayList<>();
        }
    }
}
