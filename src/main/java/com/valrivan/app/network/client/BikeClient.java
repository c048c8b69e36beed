/*
 * Sends create, read, update and delete calls for bikes to the API through a lazily created
 * singleton. Each call builds a new authenticated adapter. Reads and deletes use the default Gson.
 * addBike and updateBike use the null-serializing Gson, so fields left null in a BikeDto are still
 * sent. Update and delete first run hasValidBike and return without touching the callback if the
 * bike has no usable API id.
 */
package com.valrivan.app.network.client;

import com.valrivan.app.BuildConfig;
import com.valrivan.app.model.bike.BikeDto;
import com.valrivan.app.network.interfaces.BikeRequest;

import greenDao.Bike;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class BikeClient extends BaseClient {

    private static BikeClient mInstance = null;
    private static RestAdapter mRestAdapter;

    protected BikeClient(){
        super();
    }

    public static BikeClient getInstance(){
        if(mInstance == null) {
            mInstance = new BikeClient();
        }

        return mInstance;
    }

    /**
     * The flag picks gsonSerializeNulls or gson for the converter; the converter also parses
     * responses, but serializeNulls changes only what is written.
     */
    private BikeRequest getAuthRequestService(boolean serializeNulls) {

        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setRequestInterceptor(authRequestInterceptor)
                .setConverter(new GsonConverter(serializeNulls ? gsonSerializeNulls : gson))
                .setErrorHandler(new BaseErrorHandler())
                .build();

        // TODO: Only for debug?
        if (BuildConfig.LOG_NETWORKING) {
            mRestAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        }

        return mRestAdapter.create(BikeRequest.class);
    }

    public void getBike(long bikeId, Callback<BikeDto> callback) {
        getAuthRequestService(false).getBike(bikeId, callback);
    }

    public void getBikes(Callback<BikeDto[]> callback) {
        getAuthRequestService(false).getBikes(callback);
    }

    public void addBike(BikeDto dto, Callback<BikeDto> callback) {
        // Takes only the DTO and no entity, so there is no id check before sending.
        getAuthRequestService(true).addBike(dto, callback);
    }

    public void updateBike(Bike b, BikeDto dto, Callback<BikeDto> callback) {
        // An invalid bike ends the call silently; the callback receives neither success nor
        // failure.
        if (!hasValidBike(b)) return;
        getAuthRequestService(true).updateBike(b.getApiId(), dto, callback);
    }

    public void deleteBike(Bike bike, Callback<Boolean> callback) {
        if (!hasValidBike(bike)) return;
        // Deletion sends no body, so the default Gson is enough; the Boolean callback receives the
        // parsed response.
        getAuthRequestService(false).deleteBike(bike.getApiId(), callback);
    }

}
