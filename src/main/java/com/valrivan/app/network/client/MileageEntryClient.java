/*
 * Sends mileage-entry calls to the API under a given bike through a lazily created singleton.
 * Every method checks that the bike has a nonzero API id, and the single-entry methods also need a
 * non-null mileageId. A failed check returns without a request or a callback. Otherwise a fresh
 * authenticated adapter is built and the MileageEntryRequest proxy sends the call asynchronously.
 * Bodies use the default Gson, so a MileageEntryDto with null fields omits those keys.
 */
package com.valrivan.app.network.client;

import com.valrivan.app.BuildConfig;
import com.valrivan.app.model.mileageEntry.MileageEntryDto;
import com.valrivan.app.network.interfaces.MileageEntryRequest;

import greenDao.Bike;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class MileageEntryClient extends BaseClient {

    private static MileageEntryClient mInstance = null;
    private static RestAdapter mRestAdapter;

    protected MileageEntryClient(){
        super();
    }

    public static MileageEntryClient getInstance(){
        if(mInstance == null) {
            mInstance = new MileageEntryClient();
        }

        return mInstance;
    }

    /**
     * Builds the adapter with the token interceptor, the shared date-formatting Gson and the
     * logging error handler, then creates the MileageEntryRequest proxy from it.
     */
    private MileageEntryRequest getAuthRequestService() {

        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(API_URL)
                .setRequestInterceptor(authRequestInterceptor)
                .setConverter(new GsonConverter(gson))
                .setErrorHandler(new BaseErrorHandler())
                .build();

        // TODO: Only for debug?
        if (BuildConfig.LOG_NETWORKING) {
            mRestAdapter.setLogLevel(RestAdapter.LogLevel.FULL);
        }

        return mRestAdapter.create(MileageEntryRequest.class);
    }

    public void getMileageEntries(Bike bike, Callback<MileageEntryDto[]> callback) {
        if (!hasValidBike(bike)) return;
        // The response is parsed as an array of MileageEntryDto, with dates read in the API date
        // format.
        getAuthRequestService().getMileageEntries(bike.getApiId(), callback);
    }

    public void getMileageEntry(Bike bike, Long mileageId, Callback<MileageEntryDto> callback) {
        if (!hasValidBike(bike) || mileageId == null) return;
        // mileageId is checked only for null; a value of 0 still reaches the server.
        getAuthRequestService().getMileageEntry(bike.getApiId(), mileageId, callback);
    }

    public void addMileageEntry(Bike bike, MileageEntryDto mileage, Callback<MileageEntryDto> callback) {
        if (!hasValidBike(bike)) return;
        // No entry id is checked here, since the mileage DTO is posted as a new entry under the
        // bike's API id.
        getAuthRequestService().addMileageEntry(bike.getApiId(), mileage, callback);
    }

    public void updateMileageEntry(Bike bike, Long mileageId, MileageEntryDto mileage, Callback<MileageEntryDto> callback) {
        if (!hasValidBike(bike) || mileageId == null) return;
        // Null fields in the DTO are not sent, so this update cannot clear a value by setting it
        // to null.
        getAuthRequestService().updateMileageEntry(bike.getApiId(), mileageId, mileage, callback);
    }

    public void deleteMileageEntry(Bike bike, Long mileageId, Callback<Boolean> callback) {
        if (!hasValidBike(bike) || mileageId == null) return;
        // Deletion needs both ids; a failed check skips the request and leaves the callback
        // uncalled.
        getAuthRequestService().deleteMileageEntry(bike.getApiId(), mileageId, callback);
    }
 }
