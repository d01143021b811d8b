/*
 * Holds one scheduled visit, read from the server's JSON keys through Gson annotations, with the
 * linked Patient attached separately through setPatientInfo. overview() joins the appointment's
 * own fields with the patient's formatted copay and balance into labelled rows for display, so a
 * patient must be attached before it is called.
 */
package com.brilaza.models;

import android.util.Pair;

import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Appointment {

  // region Properties
  @SerializedName("appointment_id")
  private String id;
  private String patient;
  private String reason;
  @SerializedName("examroom")
  private String examRoom;
  @SerializedName("appointment_status")
  private String appointmentStatus;
  @SerializedName("scheduled_datetime")
  private Date scheduledDate;
  @SerializedName("patient_small_list_photo_url")
  private String patientImageURL;
  /**
   * Not tied to any annotated JSON key; overview() dereferences it, so it must be set before that
   * call.
   */
  private Patient patientInfo;
  // endregion

  // region Getters / Setters
  public Patient getPatientInfo() {
    return patientInfo;
  }

  public void setPatientInfo(Patient patientInfo) {
    this.patientInfo = patientInfo;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getPatient() {
    return patient;
  }

  public void setPatient(String patient) {
    this.patient = patient;
  }

  public String getReason() {
    return reason;
  }

  public void setReason(String reason) {
    this.reason = reason;
  }

  public String getExamRoom() {
    return examRoom;
  }

  public void setExamRoom(String examRoom) {
    this.examRoom = examRoom;
  }

  public String getAppointmentStatus() {
    return appointmentStatus;
  }

  public void setAppointmentStatus(String appointmentStatus) {
    this.appointmentStatus = appointmentStatus;
  }

  public Date getScheduledDate() {
    return scheduledDate;
  }

  public void setScheduledDate(Date scheduledDate) {
    this.scheduledDate = scheduledDate;
  }

  public String getPatientImageURL() {
    return patientImageURL;
  }

  public void setPatientImageURL(String patientImageURL) {
    this.patientImageURL = patientImageURL;
  }
  // endregion

  /**
   * Get appointment overview.
   */
  public ArrayList<Pair<String, String>> overview(){

    // SimpleDateFormat uses the device's default locale and time zone; hh with a gives a 12-hour
    // clock plus an AM/PM marker, and a new instance per call avoids sharing a formatter that is
    // not thread-safe.
    DateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");

    List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>();
    // Rows keep this fixed order: scheduled time, reason, exam room, copay, balance; a missing
    // date shows "N/A", while a null reason or room stays null in its pair.
    pairs.add(new Pair<String, String>("Scheduled Time", scheduledDate != null ? timeFormat.format(scheduledDate) : "N/A"));
    pairs.add(new Pair<String, String>("Reason", reason));
    pairs.add(new Pair<String, String>("Exam Room", examRoom));
    // Copay and balance arrive already formatted as currency by Patient, for example "25" becomes
    // "$25.00" in a US locale.
    pairs.add(new Pair<String, String>("Copay", patientInfo.getCopay()));
    pairs.add(new Pair<String, String>("Balance", patientInfo.getBalance()));

    // Copies into an ArrayList to match the declared return type.
    return new ArrayList<>(pairs);
  }
}
