/*
 * Holds the account fields exchanged during login, registration and password reset, plus server
 * reply fields such as a success flag and error text. validate() checks username and password
 * against fixed rules and records every failed rule as a string resource id, grouped per field, in
 * a fresh map read back through getValidationErrors(). The static helpers each test one rule and
 * are called only from validate().
 */
package com.brilaza.models;

import com.brilaza.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class User {
  String username;
  String password;
  String email;
  Boolean registered;

  String signup_session;
  List<String> specialty_choices;
  List<String> state_choices;
  List<String> job_title_choices;

  Boolean success;
  String login_errors;

  String errors;

  /**
   * Null until validate() runs; afterwards it always has the keys "username" and "password", each
   * mapped to a possibly empty list of R.string ids in the order the checks ran.
   */
  Map<String, List<Integer>> validationErrors;

  public String getSignup_session() {
    return signup_session;
  }

  public void setSignup_session(String signup_session) {
    this.signup_session = signup_session;
  }

  public List<String> getJob_title_choices() {
    return job_title_choices;
  }

  public void setJob_title_choices(List<String> job_title_choices) {
    this.job_title_choices = job_title_choices;
  }

  public List<String> getSpecialty_choices() {
    return specialty_choices;
  }

  public void setSpecialty_choices(List<String> specialty_choices) {
    this.specialty_choices = specialty_choices;
  }

  public List<String> getState_choices() {
    return state_choices;
  }

  public void setState_choices(List<String> state_choices) {
    this.state_choices = state_choices;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public Boolean getRegistered() {
    return registered;
  }

  public void setRegistered(Boolean registered) {
    this.registered = registered;
  }

  public Boolean getSuccess() {
    return success;
  }

  public void setSuccess(Boolean success) {
    this.success = success;
  }

  public String getLogin_errors() {
    return login_errors;
  }

  public void setLogin_errors(String login_errors) {
    this.login_errors = login_errors;
  }

  public String getErrors() {
    return errors;
  }

  public void setErrors(String errors) {
    this.errors = errors;
  }

  public Map<String, List<Integer>> getValidationErrors() {
    return validationErrors;
  }

  /**
   * Validate user's username and password.
   * Stores errors (if any) in validationErrors map.
   */
  public void validate() {
    // A new map per call, so errors from an earlier run never carry over; the length checks
    // dereference both username and password, so both must be non-null before calling.
    validationErrors = new HashMap<>();

    // lists to contain the string resources
    List<Integer> usernameErrors = new ArrayList<>();
    List<Integer> passwordErrors = new ArrayList<>();

    // validate username
    if (!isUsernameGreaterThanMin(username)) usernameErrors.add(R.string.error_invalid_username);
    if (!isUsernameLessThanMax(username)) usernameErrors.add(R.string.error_username_too_long);
    if (doesUsernameContainsNonWords(username)) usernameErrors.add(R.string.error_username_letters_and_numbers);

    // validate password
    if (!isPasswordGreaterThanMin(password)) passwordErrors.add(R.string.error_invalid_password);
    if (!isPasswordLessThanMax(password)) passwordErrors.add(R.string.error_password_too_long);
    if (!doesPasswordHaveAtLeastMinLetters(password)) passwordErrors.add(R.string.error_password_not_enough_letters);
    if (!doesPasswordHaveAtLeastMinNumbers(password)) passwordErrors.add(R.string.error_password_not_enough_numbers);
    if (!doesPasswordHaveAtLeastMinSpecialCharacters(password)) passwordErrors.add(R.string.error_password_not_enough_special);
    if (!doesPasswordHaveAtLeastMinDifferentCharacters(password)) passwordErrors.add(R.string.error_password_not_unique);
    // Both containment checks use String.contains, which is case-sensitive, and both add the same
    // resource id, so a password holding both the username and the email lists that id twice.
    if (username != null && doesPasswordContainString(password, username)) passwordErrors.add(R.string.error_password_contains_username);
    if (email != null && doesPasswordContainString(password, email)) passwordErrors.add(R.string.error_password_contains_username);

    // insert into validation errors map
    validationErrors.put("username", usernameErrors);
    validationErrors.put("password", passwordErrors);
  }

  private static boolean isUsernameGreaterThanMin(String username) {
    // Bounds are inclusive, 3 to 20 characters, so "abc" passes and "ab" fails.
    return username.length() >= 3;
  }

  private static boolean isUsernameLessThanMax(String username) {
    return username.length() <= 20;
  }

  /**
   * Username must contain only letters and numbers.
   */
  private static boolean doesUsernameContainsNonWords(String username) {
    // \W matches any character outside letters, digits and underscore, so "jo_doe" passes but
    // "jo.doe" is flagged; find() stops at the first such character.
    Pattern lettersAndNumbersRegex = Pattern.compile("\\W", Pattern.CASE_INSENSITIVE);
    Matcher matcher = lettersAndNumbersRegex.matcher(username);
    return matcher.find();
  }

  private static boolean isPasswordGreaterThanMin(String password) {
    // Bounds are inclusive, 8 to 120 characters.
    return password.length() >= 8;
  }

  private static boolean isPasswordLessThanMax(String password) {
    return password.length() <= 120;
  }

  private static boolean doesPasswordHaveAtLeastMinLetters(String password) {
    // The lookahead demands four ASCII letters anywhere, not necessarily adjacent; "ab1cd2" passes
    // with a, b, c and d.
    Pattern lettersRegex = Pattern.compile("(?=(?:.*[a-zA-Z]){4}).+", Pattern.CASE_INSENSITIVE);
    Matcher matcher = lettersRegex.matcher(password);
    return matcher.find();
  }

  private static boolean doesPasswordHaveAtLeastMinNumbers(String password) {
    // One digit anywhere is enough.
    Pattern digitsRegex = Pattern.compile("\\d", Pattern.CASE_INSENSITIVE);
    Matcher matcher = digitsRegex.matcher(password);
    return matcher.find();
  }

  private static boolean doesPasswordHaveAtLeastMinSpecialCharacters(String password) {
    // At least one of $ # ! ? @ must appear; other punctuation such as % does not count.
    Pattern specialCharacterRegex = Pattern.compile("[$#!?@]+", Pattern.CASE_INSENSITIVE);
    Matcher matcher = specialCharacterRegex.matcher(password);
    return matcher.find();
  }

  private static boolean doesPasswordHaveAtLeastMinDifferentCharacters(String password) {
    // Captures four characters in order, each checked by the negative lookaheads against those
    // already captured, so the password needs four distinct characters; with CASE_INSENSITIVE the
    // backreferences ignore case, so "aAaA1111" counts only a and 1 and fails, while "abcd"
    // passes.
    Pattern uniqueCharactersRegex = Pattern.compile("(.).*(?!\\1)(.).*(?!\\1|\\2)(.).*(?!\\1|\\2|\\3)(.).*", Pattern.CASE_INSENSITIVE);
    Matcher matcher = uniqueCharactersRegex.matcher(password);
    return matcher.find();
  }

  private static boolean doesPasswordContainString(String password, String sequence) {
    return password.contains(sequence);
  }
}
