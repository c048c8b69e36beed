package com.valrivan.app.utility.string;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * String-related utility functions for the app.
 */
public class StringUtility {

    /**
     * Checks if the specified string looks like an email address.
     *
     * @param value The string to check.
     * @return True if the string is non-empty and matches the email address pattern.
     */
    public static boolean isEmailAddress(String value) {
        // isEmpty covers both null and "", so the matcher never receives null.
        return !TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }
}
