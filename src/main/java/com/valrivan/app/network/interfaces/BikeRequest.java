/*
 * Maps bike create, read, update and delete onto /bikes, with {id} filled from the id argument.
 * Each answer reaches the caller only through the Callback: the list arrives as an array and a
 * deletion as a Boolean.
 */
package com.valrivan.app.network.interfaces;

import com.valrivan.app.model.bike.BikeDto;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface BikeRequest {

    @GET("/bikes/")
    void getBikes(Callback<BikeDto[]> callback);

    @GET("/bikes/{id}")
    void getBike(@Path("id") long id, Callback<BikeDto> callback);

    @POST("/bikes/")
    void addBike(@Body BikeDto newBike, Callback<BikeDto> callback);

    @PUT("/bikes/{id}")
    void updateBike(@Path("id") long id, @Body BikeDto bike, Callback<BikeDto> callback);

    @DELETE("/bikes/{id}")
    void deleteBike(@Path("id") long id, Callback<Boolean> callback);
}
