/*
 * Gson model of the answer listing offices: a status, the offices and an errors string, plus
 * getOfficeNames, which maps the offices to their names for display.
 */
package com.brilaza.models;

import java.util.ArrayList;
import java.util.List;

public class OfficeResponse {
  private String status;
  private List<Office> offices;
  private String errors;

  public String getStatus() {
    return status;
  }

  public List<Office> getOffices() {
    return offices;
  }

  public String getErrors() {
    return errors;
  }

  /**
   * Names of the offices, in the order of getOffices().
   */
  public List<String> getOfficeNames() {
    // Each call builds a new list, so changing the names leaves getOffices() as it was; offices
    // [A, B] give [A's name, B's name].
    List<String> names = new ArrayList<>();
    for (Office office : offices) {
      names.add(office.getName());
    }
    return names;
  }
}
