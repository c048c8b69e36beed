/*
 * Holds the user account fields exchanged with the API, including the password pair sent on
 * account requests and the two notification flags, with keys renamed to snake_case.
 */
package com.valrivan.app.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDto {

    /**
     * The server's "id" key fills apiId; as a primitive long it stays 0 when that key is missing.
     */
    @Expose
    @SerializedName("id")
    public long apiId;
    @Expose
    @SerializedName("first_name")
    public String firstName;
    @Expose
    @SerializedName("last_name")
    public String lastName;
    @Expose
    public String email;
    @Expose
    public String password;
    @Expose
    @SerializedName("password_confirmation")
    public String passwordConfirmation;
    @Expose
    @SerializedName("push_notifications")
    public boolean pushNotification;
    @Expose
    @SerializedName("email_notifications")
    public boolean emailNotification;

    public UserDto() {}
}
