/*
 * Holds patient details read by Gson, where the id and photo URL accept either of two JSON keys,
 * and turns raw strings into display text on read. A missing date of birth or age becomes "N/A",
 * age gets a " years" suffix, and copay and balance are parsed and formatted as local currency.
 * Setters store values unchanged, so this formatting runs on every get.
 */
package com.brilaza.models;

import com.google.gson.annotations.SerializedName;

import java.text.NumberFormat;

public class Patient {
  private String name;
  /**
   * When reading, Gson accepts either "patient_id" or "id"; when writing it uses "patient_id".
   */
  @SerializedName(value = "patient_id", alternate = "id")
  private String id;
  private String chart;
  @SerializedName("date_of_birth")
  private String dateOfBirth;
  private String age;
  private String gender;
  @SerializedName(value = "patient_small_list_photo_url", alternate = "photo_url")
  private String patientImageURL;
  private String copay;
  @SerializedName("patient_balance")
  private String balance;

  // region Getters / Setters
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getChart() {
    return chart;
  }

  public void setChart(String chart) {
    this.chart = chart;
  }

  public String getDateOfBirth() {
    return stringOrNA(dateOfBirth);
  }

  public void setDateOfBirth(String dateOfBirth) {
    this.dateOfBirth = dateOfBirth;
  }

  public String getAge() {
    // For example "42" reads as "42 years"; null or empty gives "N/A".
    return (age == null || age.isEmpty() ? "N/A" : age + " years");
  }

  public void setAge(String age) {
    this.age = age;
  }

  public String getGender() {
    return gender;
  }

  public void setGender(String gender) {
    this.gender = gender;
  }

  public String getPatientImageURL() {
    return patientImageURL;
  }

  public void setPatientImageURL(String patientImageURL) {
    this.patientImageURL = patientImageURL;
  }

  public String getCopay() {
    return stringToCurrency(copay);
  }

  public void setCopay(String copay) {
    this.copay = copay;
  }

  public String getBalance() {
    return stringToCurrency(balance);
  }

  public void setBalance(String balance) {
    this.balance = balance;
  }
  // endregion

  // region Private Helper Methods
  private String stringOrNA(String str) {
    return (str == null || str.isEmpty() ? "N/A" : str);
  }

  private String stringToCurrency(String str) {
    // Null or empty counts as zero, so a missing balance shows as the currency's zero amount; a
    // non-numeric string makes Double.parseDouble throw NumberFormatException.
    double number = str == null || str.isEmpty() ? 0.0 : Double.parseDouble(str);
    // Uses the device's default locale, so "12.5" becomes "$12.50" in a US locale, with a
    // different symbol and separators elsewhere.
    NumberFormat nf = NumberFormat.getCurrencyInstance();
    return nf.format(number);
  }
  // endregion
}
