/*
 * Sends maintenance-record calls to the API under a given bike through a lazily created singleton.
 * Each call first validates its inputs and then builds a fresh authenticated adapter. The bike
 * must pass hasValidBike, and any call naming a single record also needs a non-null maintenanceId.
 * If a check fails, the method returns with no request and no callback. The default Gson
 * serializes MaintenanceDto, so null fields are omitted from the body rather than sent as JSON
 * null.
 */
package com.valrivan.app.network.client;

import com.valrivan.app.BuildConfig;
import com.valrivan.app.model.maintenance.MaintenanceDto;
import com.valrivan.app.network.interfaces.MaintenanceRequest;

import greenDao.Bike;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class MaintenanceClient extends BaseClient {

    private static MaintenanceClient mInstance = null;
    private static RestAdapter mRestAdapter;

    protected MaintenanceClient(){
        super();
    }

    public static MaintenanceClient getInstance(){
        if(mInstance == null) {
            mInstance = new MaintenanceClient();
        }

        return mInstance;
    }

    /**
     * Attaches the user token through authRequestInterceptor and logs in full only under
     * LOG_NETWORKING; the adapter is rebuilt and replaced on every call.
     */
    private MaintenanceRequest getAuthRequestService() {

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

        return mRestAdapter.create(MaintenanceRequest.class);
    }

    public void getMaintenances(Bike bike, Callback<MaintenanceDto[]> callback) {
        if (!hasValidBike(bike)) return;
        // Lists all maintenance records the server holds for the bike with this API id.
        getAuthRequestService().getMaintenances(bike.getApiId(), callback);
    }

    public void getMaintenance(Bike bike, Long maintenanceId, Callback<MaintenanceDto> callback) {
        if (!hasValidBike(bike) || maintenanceId == null) return;
        // A null maintenanceId ends the call early; 0 is not rejected and is sent as is.
        getAuthRequestService().getMaintenance(bike.getApiId(), maintenanceId, callback);
    }

    public void addMaintenance(Bike bike, MaintenanceDto maintenance, Callback<MaintenanceDto> callback) {
        if (!hasValidBike(bike)) return;
        // The new record is posted under the bike's API id, with the MaintenanceDto as the body.
        getAuthRequestService().addMaintenance(bike.getApiId(), maintenance, callback);
    }

    public void updateMaintenance(Bike bike, Long maintenanceId, MaintenanceDto maintenance, Callback<MaintenanceDto> callback) {
        if (!hasValidBike(bike) || maintenanceId == null) return;
        // An update omits null DTO fields, since the default Gson is used rather than
        // gsonSerializeNulls.
        getAuthRequestService().updateMaintenance(bike.getApiId(), maintenanceId, maintenance, callback);
    }

    public void deleteMaintenance(Bike bike, Long maintenanceId, Callback<Boolean> callback) {
        if (!hasValidBike(bike) || maintenanceId == null) return;
        // Both ids address the record; if either check fails, the Boolean callback is not called.
        getAuthRequestService().deleteMaintenance(bike.getApiId(), maintenanceId, callback);
    }

 }
