/*
 * Package-private base for Gson responses, holding a success flag and a message.
 */
package com.valrivan.app.model.account.response;

import com.google.gson.annotations.Expose;

abstract class ApiResponse {

    @Expose
    public boolean success;

    @Expose
    public String message;
}
