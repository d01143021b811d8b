/*
 * Declares the server's form-encoded POST endpoints as a Retrofit interface, which
 * ApiClient.createService turns into a working client. Registration takes three calls, and each
 * sends a version field. Steps two and three also send a signup_session value. Every call other
 * than the first two signup steps and password reset sends username and password as form fields.
 * Two calls also place a value in the URL path.
 */
package com.brilaza.api;

import com.brilaza.models.Appointment;
import com.brilaza.models.OfficeResponse;
import com.brilaza.models.PatientSearch;
import com.brilaza.models.User;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    @FormUrlEncoded
    @POST("signup")
    Call<User> signup(
            @Field("name") String name,
            @Field("office_phone") String officePhone,
            @Field("email") String email,
            @Field("version") String version);

    /**
     * Second registration step; like step three, it sends signup_session together with the
     * version.
     */
    @FormUrlEncoded
    @POST("signup_step2")
    Call<User> signupStep2(
            @Field("state") String state,
            @Field("specialty") String specialty,
            @Field("job_title") String title,
            @Field("signup_session") String signupSession,
            @Field("version") String version);


    /**
     * Retrofit form-encodes the Boolean as its string value, true or false.
     */
    @FormUrlEncoded
    @POST("signup_step3")
    Call<User> signupStep3(
            @Field("username") String username,
            @Field("password") String password,
            @Field("password_confirm") String passwordConfirm,
            @Field("terms_of_service_agreement") Boolean terms_of_service_agreement,
            @Field("signup_session") String signupSession,
            @Field("version") String version);


    @FormUrlEncoded
    @POST("password_reset")
    Call<User> requestPasswordReset(@Field("email") String email);

    @FormUrlEncoded
    @POST("login_user")
    Call<User> loginUser(
            @Field("username") String username,
            @Field("password") String password,
            @Field("device_supports_authy") String deviceSupportsAuthy);

    @FormUrlEncoded
    @POST("fetch_offices")
    Call<OfficeResponse> fetchOffices(
            @Field("username") String username,
            @Field("password") String password);

    /**
     * The appointment id goes into the URL path, while the credentials travel in the form body.
     */
    @FormUrlEncoded
    @POST("load_appointment_overview/{appointment_id}")
    Call<Appointment> loadAppointmentOverview(
            @Path("appointment_id") String appointmentId,
            @Field("username") String username,
            @Field("password") String password
    );

    /**
     * start_date fills the URL path and is sent separately from target_date and end_date in the
     * body. The reply is parsed as a JSON array of appointments.
     */
    @FormUrlEncoded
    @POST("load_dr_daily_schedule/{start_date}")
    Call<List<Appointment>> loadDrDailySchedule(
            @Path("start_date") String startDate,
            @Field("username") String username,
            @Field("password") String password,
            @Field("target_date") String targetDate,
            @Field("end_date") String endDate
    );

    @FormUrlEncoded
    @POST("patient_search")
    Call<PatientSearch> searchPatients(
            @Field("username") String username,
            @Field("password") String password,
            @Field("query") String query
    );

    /**
     * Retrofit omits any null String or Boolean field from the form, but examroom is a primitive
     * int, so it is always sent, even as 0.
     */
    @FormUrlEncoded
    @POST("create_appointment")
    Call<Appointment> createAppointment(
            @Field("username") String username,
            @Field("password") String password,
            @Field("commit") Boolean commit,
            @Field("patient_id") String patientId,
            @Field("office") String officeId,
            @Field("examroom") int examRoom,
            @Field("scheduled_time") String scheduledTime,
            @Field("duration") String duration,
            @Field("notes") String notes,
            @Field("reason_for_visit") String reasonForVisit
    );
}
