/*
 * Sends reminder calls to the API under a given bike through a lazily created singleton, building
 * a new authenticated adapter on each call. Every method first runs hasValidBike, and the methods
 * that address one reminder also reject a null reminderId; a failed check returns with no
 * callback. Reads and deletes use the default Gson. addReminder and updateReminder pass true to
 * use gsonSerializeNulls. Null Integer fields such as oneTimeMileage or recurrenceInterval are
 * then written as explicit JSON nulls.
 */
package com.valrivan.app.network.client;

import com.valrivan.app.BuildConfig;
import com.valrivan.app.model.reminder.ReminderDto;
import com.valrivan.app.network.interfaces.ReminderRequest;

import greenDao.Bike;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class ReminderClient extends BaseClient {

    private static ReminderClient mInstance = null;
    private static RestAdapter mRestAdapter;

    protected ReminderClient(){
        super();
    }

    public static ReminderClient getInstance(){
        if(mInstance == null) {
            mInstance = new ReminderClient();
        }

        return mInstance;
    }

    /**
     * true selects gsonSerializeNulls and false selects gson; only the two write calls pass true,
     * because only they send a ReminderDto body.
     */
    private ReminderRequest getAuthRequestService(boolean serializeNulls) {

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

        return mRestAdapter.create(ReminderRequest.class);
    }

    public void getReminders(Bike bike, Callback<ReminderDto[]> callback) {
        if (!hasValidBike(bike)) return;
        // Lists all reminders for the bike with this API id, parsed into ReminderDto with the
        // shared date format.
        getAuthRequestService(false).getReminders(bike.getApiId(), callback);
    }

    public void getReminder(Bike bike, Long reminderId, Callback<ReminderDto> callback) {
        if (!hasValidBike(bike) || reminderId == null) return;
        // A null reminderId stops the call early; a reminderId of 0 is not rejected.
        getAuthRequestService(false).getReminder(bike.getApiId(), reminderId, callback);
    }

    public void addReminder(Bike bike, ReminderDto reminder, Callback<ReminderDto> callback) {
        if (!hasValidBike(bike)) return;
        // With nulls serialized, a reminder without a mileage trigger is sent with those keys
        // present and set to null.
        getAuthRequestService(true).addReminder(bike.getApiId(), reminder, callback);
    }

    public void updateReminder(Bike bike, Long reminderId, ReminderDto reminder, Callback<ReminderDto> callback) {
        if (!hasValidBike(bike) || reminderId == null) return;
        // Sending explicit nulls lets this update clear a field that was set before, which the
        // default Gson would omit.
        getAuthRequestService(true).updateReminder(bike.getApiId(), reminderId, reminder, callback);
    }

    public void deleteReminder(Bike bike, Long reminderId, Callback<Boolean> callback) {
        if (!hasValidBike(bike) || reminderId == null) return;
        // Deletion sends no body, so it uses the default Gson; both ids must pass their checks or
        // nothing is sent.
        getAuthRequestService(false).deleteReminder(bike.getApiId(), reminderId, callback);
    }

}
