package com.brilaza.registration;

import com.brilaza.models.User;

/**
 * The User that a registration step fills from its fields and hands on to the next step.
 */
public class UserForm {
  private User user = new User();

  public User getUser() {
    return user;
  }

  public void setUser(User user) {
    this.user = user;
  }
}
