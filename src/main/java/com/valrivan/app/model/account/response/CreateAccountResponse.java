/*
 * Account creation response that adds an auth_token string and the returned user to success and
 * message.
 */
package com.valrivan.app.model.account.response;

import com.valrivan.app.model.user.UserDto;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreateAccountResponse extends ApiResponse {

    @Expose
    @SerializedName("auth_token")
    public String authToken;

    @Expose
    public UserDto user;
}
