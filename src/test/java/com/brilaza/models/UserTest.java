/*
 * Checks User.validate() one field at a time. Each case builds a fresh User, validates it, and
 * compares the error resource ids recorded for one field with the expected list. Each failing
 * input breaks one rule, so each expected list holds a single id.
 */
package com.brilaza.models;

import com.brilaza.R;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class UserTest {

    /**
     * Returns the ids recorded under field after validate(). The valid cases compare against an
     * empty list, so they pass only if a valid field maps to an empty list and not to null.
     */
    private static List<Integer> errors(String field, String username, String password, String email) {
        User user = new User();
        user.setUsername(username);
        user.setPassword(password);
        user.setEmail(email);
        user.validate();
        return user.getValidationErrors().get(field);
    }

    @Test
    public void usernameRules() {
        // The email is null, so the username rules are checked without an email to compare
        // against.
        assertEquals(Collections.emptyList(), errors("username", "annlee7", "Lee#clinic7", null));
        // "al" has two characters and gives the general invalid-username id. The next name has 21
        // characters (ten letters, ten digits and an x) and gives the too-long id. The dot in
        // "ann.lee" gives the letters-and-numbers id.
        assertEquals(Arrays.asList(R.string.error_invalid_username), errors("username", "al", "Lee#clinic7", null));
        assertEquals(Arrays.asList(R.string.error_username_too_long), errors("username", "abcdefghij0123456789x", "Lee#clinic7", null));
        assertEquals(Arrays.asList(R.string.error_username_letters_and_numbers), errors("username", "ann.lee", "Lee#clinic7", null));
    }

    @Test
    public void passwordRules() {
        assertEquals(Collections.emptyList(), errors("password", "annlee", "Lee#clinic7", "lee@clinic.example"));
        // "Lee#cl7" has seven characters but has letters, a digit and a special character, so only
        // its length can trip the general invalid-password id.
        assertEquals(Arrays.asList(R.string.error_invalid_password), errors("password", "annlee", "Lee#cl7", null));
        // 121 characters: a digit, a '#' and two letters in front of 117 x's. Length is the only
        // rule it breaks.
        char[] longPassword = new char[121];
        Arrays.fill(longPassword, 'x');
        longPassword[0] = '1';
        longPassword[1] = '#';
        longPassword[2] = 'a';
        longPassword[3] = 'b';
        assertEquals(Arrays.asList(R.string.error_password_too_long), errors("password", "annlee", new String(longPassword), null));
        // Each of the next three passwords lacks one kind of character. "Lee#1234567" has only
        // three letters, "Lee#clinic" has no digit and "Leeclinic7" has no special character.
        // "aaaa1111####" has all three kinds but only three distinct characters.
        assertEquals(Arrays.asList(R.string.error_password_not_enough_letters), errors("password", "annlee", "Lee#1234567", null));
        assertEquals(Arrays.asList(R.string.error_password_not_enough_numbers), errors("password", "annlee", "Lee#clinic", null));
        assertEquals(Arrays.asList(R.string.error_password_not_enough_special), errors("password", "annlee", "Leeclinic7", null));
        assertEquals(Arrays.asList(R.string.error_password_not_unique), errors("password", "annlee", "aaaa1111####", null));
    }

    @Test
    public void passwordMustNotContainTheUsernameOrTheEmail() {
        assertEquals(Arrays.asList(R.string.error_password_contains_username), errors("password", "annlee", "annlee#2024", null));
        // This password contains the email, not the username, yet the expected id is still the
        // contains-username one.
        assertEquals(Arrays.asList(R.string.error_password_contains_username), errors("password", "annlee", "x#1lee@clinic.example", "lee@clinic.example"));
    }
}
