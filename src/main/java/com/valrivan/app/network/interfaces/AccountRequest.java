/*
 * Declares the account endpoints as a Retrofit interface: Retrofit builds the implementation,
 * turns each method into the HTTP call named by its annotation, and serializes any @Body object as
 * the request body. Every method returns void, so the decoded response or the error reaches the
 * caller only through the Callback.
 */
package com.valrivan.app.network.interfaces;

import com.valrivan.app.model.account.request.CreateAccountRequest;
import com.valrivan.app.model.account.request.EmailRequest;
import com.valrivan.app.model.account.request.LoginRequest;
import com.valrivan.app.model.account.request.UpdateAccountRequest;
import com.valrivan.app.model.account.request.UpdateNotificationRequest;
import com.valrivan.app.model.account.response.CreateAccountResponse;
import com.valrivan.app.model.account.response.LoginResponse;
import com.valrivan.app.model.account.response.PasswordResponse;
import com.valrivan.app.model.account.response.UpdateAccountResponse;
import com.valrivan.app.model.account.response.VerifyResponse;
import com.valrivan.app.model.user.UserDto;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface AccountRequest {

    @POST("/users")
    void createAccount(@Body CreateAccountRequest account, Callback<CreateAccountResponse> callback);

    @POST("/users/emailcheck")
    void verifyEmail(@Body EmailRequest email, Callback<VerifyResponse> callback);

    @POST("/users/reset_password")
    void forgotPassword(@Body EmailRequest email, Callback<PasswordResponse> callback);

    /**
     * No id is passed here; the fixed path "me" leaves the server to pick the user from the
     * request itself.
     */
    @GET("/users/me")
    void getUser(Callback<UserDto> callback);

    @PUT("/users/{userId}")
    void updateAccount(@Path("userId") long id, @Body UpdateAccountRequest account, Callback<UpdateAccountResponse> callback);

    /**
     * This uses the same PUT path as updateAccount, and only the body type differs; the reply is
     * decoded as a full UserDto, not as an UpdateAccountResponse.
     */
    @PUT("/users/{userId}")
    void updateNotifications(@Path("userId") long id, @Body UpdateNotificationRequest notifications, Callback<UserDto> callback);

    @POST("/sessions")
    void login(@Body LoginRequest request, Callback<LoginResponse> callback);
}
