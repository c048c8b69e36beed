/*
 * Declares the reminder endpoints nested under a bike through {bike_id}. Create and update send a
 * ReminderDto body, reads return single DTOs or an array, and every outcome reaches the caller
 * through the Callback.
 */
package com.valrivan.app.network.interfaces;

import com.valrivan.app.model.reminder.ReminderDto;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface ReminderRequest {

    @GET("/bikes/{bike_id}/reminders")
    void getReminders(@Path("bike_id") long bikeId, Callback<ReminderDto[]> callback);

    @GET("/bikes/{bike_id}/reminders/{id}")
    void getReminder(@Path("bike_id") long bikeId, @Path("id") long id, Callback<ReminderDto> callback);

    @POST("/bikes/{bike_id}/reminders/")
    void addReminder(@Path("bike_id") long bikeId, @Body ReminderDto newReminder, Callback<ReminderDto> callback);

    @PUT("/bikes/{bike_id}/reminders/{id}")
    void updateReminder(@Path("bike_id") long bikeId, @Path("id") long id, @Body ReminderDto updatedReminder, Callback<ReminderDto> callback);

    /**
     * The delete outcome is decoded as a Boolean, not as a DTO.
     */
    @DELETE("/bikes/{bike_id}/reminders/{id}")
    void deleteReminder(@Path("bike_id") long bikeId, @Path("id") long id, Callback<Boolean> callback);
}
