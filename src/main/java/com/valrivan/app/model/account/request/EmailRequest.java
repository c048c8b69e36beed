/*
 * Gson request body holding a single email field, marked @Expose.
 */
package com.valrivan.app.model.account.request;

import com.google.gson.annotations.Expose;

public class EmailRequest {

    @Expose
    private final String email;

    public EmailRequest(final String email) {
        this.email = email;
    }
}
