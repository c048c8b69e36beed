/*
 * Carries the five registration values, fixed at construction, for Gson to write as JSON. Each
 * field has @Expose so it is included when only exposed fields are written; the three multi-word
 * names map to snake_case keys, while email and password keep their own names.
 */
package com.valrivan.app.model.account.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for a new account, with the server's snake_case JSON names.
 */
public class CreateAccountRequest {

    @Expose
    @SerializedName("first_name")
    private final String firstName;

    @Expose
    @SerializedName("last_name")
    private final String lastName;

    @Expose
    private final String email;

    @Expose
    private final String password;

    @Expose
    @SerializedName("password_confirmation")
    private final String passwordConfirmation;

    public CreateAccountRequest(final String firstName, final String lastName, final String email, final String password, final String passwordConfirmation) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.passwordConfirmation = passwordConfirmation;
    }
}
