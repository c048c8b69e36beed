/*
 * Sends component calls to the API, each scoped by the owning bike's server id, through a lazily
 * created singleton. A new authenticated adapter is built on every call. Every method first runs
 * hasValidBike, and the methods that address one component also reject a null component id. If a
 * check fails the method returns and the callback is never invoked, so a caller waiting on it gets
 * no result. All calls use the default Gson, so null fields in a ComponentDto are left out of
 * request bodies.
 */
package com.valrivan.app.network.client;

import com.valrivan.app.BuildConfig;
import com.valrivan.app.model.component.ComponentDto;
import com.valrivan.app.network.interfaces.ComponentRequest;

import greenDao.Bike;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class ComponentClient extends BaseClient {

    private static ComponentClient mInstance = null;
    private static RestAdapter mRestAdapter;

    protected ComponentClient(){
        super();
    }

    public static ComponentClient getInstance(){
        if(mInstance == null) {
            mInstance = new ComponentClient();
        }

        return mInstance;
    }

    /**
     * Only an authenticated variant exists here: every component request carries the current user
     * token as a query parameter.
     */
    private ComponentRequest getAuthRequestService() {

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

        return mRestAdapter.create(ComponentRequest.class);
    }

    public void getComponents(Bike bike, Callback<ComponentDto[]> callback) {
        if (!hasValidBike(bike)) return;
        // The bike's API id, not its local key, selects whose components the server lists.
        getAuthRequestService().getComponents(bike.getApiId(), callback);
    }

    public void getComponent(Bike bike, Long componentId, Callback<ComponentDto> callback) {
        // A null componentId stops the call, but a componentId of 0 is still sent, unlike a bike
        // id of 0.
        if (!hasValidBike(bike) || componentId == null) return;
        getAuthRequestService().getComponent(bike.getApiId(), componentId, callback);
    }

    public void addComponent(Bike bike, ComponentDto componentDto, Callback<ComponentDto> callback) {
        if (!hasValidBike(bike)) return;
        // The bike's API id scopes the new component and componentDto forms the body; no component
        // id is needed before the server assigns one.
        getAuthRequestService().addComponent(bike.getApiId(), componentDto, callback);
    }

    public void updateComponent(Bike bike, Long componentId, ComponentDto componentDto, Callback<ComponentDto> callback) {
        if (!hasValidBike(bike) || componentId == null) return;
        // Both ids are checked before the adapter is built, so a rejected call builds nothing.
        getAuthRequestService().updateComponent(bike.getApiId(), componentId, componentDto, callback);
    }

    public void deleteComponent(Bike bike, Long componentId, Callback<Boolean> callback) {
        if (!hasValidBike(bike) || componentId == null) return;
        // Both the bike's API id and componentId address the record; a rejected id means no
        // request and no callback.
        getAuthRequestService().deleteComponent(bike.getApiId(), componentId, callback);
    }
}
