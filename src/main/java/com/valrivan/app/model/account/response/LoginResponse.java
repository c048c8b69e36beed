/*
 * Login response shaped like the account creation one: auth_token maps to authToken, plus the
 * returned user.
 */
package com.valrivan.app.model.account.response;

import com.valrivan.app.model.user.UserDto;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResponse extends ApiResponse {

    @Expose
    @SerializedName("auth_token")
    public String authToken;

    @Expose
    public UserDto user;
}
