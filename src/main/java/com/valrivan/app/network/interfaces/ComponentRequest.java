/*
 * Binds the component operations, which sit under one bike. Every call needs the owning bike's id
 * for {bike_id}, and calls on a single component also need its own id. Results come back
 * asynchronously through the Callback: the list is decoded as an array and a deletion is reported
 * as a Boolean.
 */
package com.valrivan.app.network.interfaces;

import com.valrivan.app.model.component.ComponentDto;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface ComponentRequest {

    @GET("/bikes/{bike_id}/components")
    void getComponents(@Path("bike_id") long bikeId, Callback<ComponentDto[]> callback);

    @GET("/bikes/{bike_id}/components/{id}")
    void getComponent(@Path("bike_id") long bikeId, @Path("id") long id, Callback<ComponentDto> callback);

    @POST("/bikes/{bike_id}/components/")
    void addComponent(@Path("bike_id") long bikeId, @Body ComponentDto newComponent, Callback<ComponentDto> callback);

    @PUT("/bikes/{bike_id}/components/{id}")
    void updateComponent(@Path("bike_id") long bikeId, @Path("id") long id, @Body ComponentDto component, Callback<ComponentDto> callback);

    @DELETE("/bikes/{bike_id}/components/{id}")
    void deleteComponent(@Path("bike_id") long bikeId, @Path("id") long id, Callback<Boolean> callback);
}
