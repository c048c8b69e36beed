/*
 * Immutable Gson request body pairing email and password, with both fields marked @Expose for
 * serialization.
 */
package com.valrivan.app.model.account.request;

import com.google.gson.annotations.Expose;

public class LoginRequest {

    @Expose
    private final String email;

    @Expose
    private final String password;

    public LoginRequest(final String email, final String password) {
        this.email = email;
        this.password = password;
    }
}
