/*
 * Carries the four values of an account update, fixed at construction, for Gson to write as JSON;
 * it has no password confirmation key, and the names go out as first_name and last_name.
 */
package com.valrivan.app.model.account.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for an account update, with the server's snake_case JSON names.
 */
public class UpdateAccountRequest {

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

    public UpdateAccountRequest(final String firstName, final String lastName, final String email, final String password) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
    }
}
