/*
 * Declares the mileage entry endpoints for one bike: {bike_id} comes first in every path, and
 * single-entry calls add the entry id. Each method hands its decoded result, an array for the list
 * or a Boolean for deletion, to the Callback instead of returning it.
 */
package com.valrivan.app.network.interfaces;

import com.valrivan.app.model.mileageEntry.MileageEntryDto;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface MileageEntryRequest {

    @GET("/bikes/{bike_id}/mileage_entries")
    void getMileageEntries(@Path("bike_id") long bikeId, Callback<MileageEntryDto[]> callback);

    @GET("/bikes/{bike_id}/mileage_entries/{id}")
    void getMileageEntry(@Path("bike_id") long bikeId, @Path("id") long id, Callback<MileageEntryDto> callback);

    @POST("/bikes/{bike_id}/mileage_entries/")
    void addMileageEntry(@Path("bike_id") long bikeId, @Body MileageEntryDto newMileageEntry, Callback<MileageEntryDto> callback);

    /**
     * The id in the path picks which entry to replace, and the body carries its new values; the
     * reply is the entry as stored.
     */
    @PUT("/bikes/{bike_id}/mileage_entries/{id}")
    void updateMileageEntry(@Path("bike_id") long bikeId, @Path("id") long id, @Body MileageEntryDto updatedMileageEntry, Callback<MileageEntryDto> callback);

    @DELETE("/bikes/{bike_id}/mileage_entries/{id}")
    void deleteMileageEntry(@Path("bike_id") long bikeId, @Path("id") long id, Callback<Boolean> callback);
}
