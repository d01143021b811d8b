/*
 * Gson model of one office: its id comes from the JSON key office_id, while name and examrooms map
 * by their own field names.
 */
package com.brilaza.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Office {
  @SerializedName("office_id")
  private String officeId;
  private String name;
  private List<String> examrooms;

  public String getOfficeId() {
    return officeId;
  }

  public String getName() {
    return name;
  }

  public List<String> getExamrooms() {
    return examrooms;
  }
}
