/*
 * Gson model of a patient-search answer: a status string and the matching patients.
 */
package com.brilaza.models;

import java.util.List;

public class PatientSearch {
  private String status;
  private List<Patient> patients;

  public String getStatus() {
    return status;
  }

  public List<Patient> getPatients() {
    return patients;
  }
}
