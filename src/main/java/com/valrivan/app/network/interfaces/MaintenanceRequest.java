/*
 * Declares the maintenance endpoints, each scoped to a bike by the {bike_id} path segment, so a
 * maintenance id alone cannot address a record. Create and update send a MaintenanceDto as the
 * body and get the stored record back through the Callback.
 */
package com.valrivan.app.network.interfaces;

import com.valrivan.app.model.maintenance.MaintenanceDto;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface MaintenanceRequest {

    @GET("/bikes/{bike_id}/maintenances/")
    void getMaintenances(@Path("bike_id") long bikeId, Callback<MaintenanceDto[]> callback);

    @GET("/bikes/{bike_id}/maintenances/{id}")
    void getMaintenance(@Path("bike_id") long bikeId, @Path("id") long id, Callback<MaintenanceDto> callback);

    @POST("/bikes/{bike_id}/maintenances/")
    void addMaintenance(@Path("bike_id") long bikeId, @Body MaintenanceDto newMaintenance, Callback<MaintenanceDto> callback);

    /**
     * Both ids are needed: the bike from the path scopes the lookup, and the id picks the record
     * that the body replaces.
     */
    @PUT("/bikes/{bike_id}/maintenances/{id}")
    void updateMaintenance(@Path("bike_id") long bikeId, @Path("id") long id, @Body MaintenanceDto maintenance, Callback<MaintenanceDto> callback);

    @DELETE("/bikes/{bike_id}/maintenances/{id}")
    void deleteMaintenance(@Path("bike_id") long bikeId, @Path("id") long id, Callback<Boolean> callback);
}
