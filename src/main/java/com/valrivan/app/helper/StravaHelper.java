/*
 * Pulls bike distances from the Strava API and records them as local mileage entries. Requests go
 * through one shared OkHttp client with a bearer token read from preferences, responses are parsed
 * with Gson, and SyncBikeWithStravaGear writes the result into the greenDAO bike and its mileage
 * entries. SyncBikeWithCompletion refreshes a single bike and reports to a completion the caller
 * supplies. SyncMileages instead fetches the athlete once, updates each linked bike that
 * NeedsSyncForBike marks as stale, and then starts UserSyncService. The network callbacks are
 * asynchronous and run on OkHttp's worker threads, not on the caller's thread.
 */
package com.valrivan.app.helper;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.valrivan.app.BuildConfig;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.intentservice.UserSyncService;
import com.valrivan.app.model.strava.Athlete;
import com.valrivan.app.model.strava.Gear;
import com.valrivan.app.utility.preferences.FeedbackPreferences;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import greenDao.Bike;
import greenDao.MileageEntry;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StravaHelper {

    /**
     * One client is reused for every request, so connections and threads are shared.
     */
    private static OkHttpClient mStravaClient = new OkHttpClient();
    private static Gson mGson = new Gson();
    private static StravaHelper mInstance = null;
    /**
     * Five minutes expressed in milliseconds, 300000, which is the minimum gap between two Strava
     * refreshes of one bike.
     */
    private static long MAX_DURATION = TimeUnit.MILLISECONDS.convert(5, TimeUnit.MINUTES);

    protected StravaHelper(){}
    public static StravaHelper getInstance() {
        if (mInstance == null) {
            mInstance = new StravaHelper();
        }
        return mInstance;
    }

    /**
     * errorCode carries the HTTP status when Strava answered, or 500 when the call failed locally
     * or the body could not be read.
     */
    public interface StravaNetworkCompletion<T> {
        void onCallSuccess(T object);
        void onCallError(String errorMessage, int errorCode);
    }

    /**
     * True only for bikes linked to Strava that were never refreshed or were refreshed at least
     * MAX_DURATION ago; a refresh 4 minutes ago gives 240000 < 300000 and so false, while 6
     * minutes gives true.
     */
    public boolean NeedsSyncForBike(Bike bike) {
        if (bike != null && bike.getStravaId() != null) {
            if (bike.getStravaLastUpdate() == null) return true;

            Date now = new Date();
            long msPassedSinceLastUpdate = now.getTime() - bike.getStravaLastUpdate().getTime();
            if (msPassedSinceLastUpdate >= MAX_DURATION) {
                return true;
            }
        }

        return false;
    }

    public void SyncBikeWithCompletion(Bike bike, StravaNetworkCompletion<Gear> completion) {
        // Returns without calling completion when there is nothing to fetch.
        if (bike == null || TextUtils.isEmpty(bike.getStravaId())) {
            return;
        }

        mStravaClient.newCall(getRequestForEndpoint("gear/" + bike.getStravaId())).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure has no HTTP status, so 500 is reported with the generic sync
                // message.
                if (completion != null) {
                    completion.onCallError(
                            FeedbackApplication
                                    .getAppContext()
                                    .getString(R.string.alert_dialog_unable_to_sync_strava_bike),
                            500);
                }
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // Closing releases the connection; the status code can still be read
                    // afterwards because it is not part of the body.
                    response.close();
                    if (completion != null) {
                        // A 400 gets its own message about reading the bike; any other failing
                        // status uses the sync message and passes the real code.
                        if (response.code() == 400) {
                            completion.onCallError(
                                    FeedbackApplication
                                            .getAppContext()
                                            .getString(R.string.alert_dialog_unable_to_read_strava_bike),
                                    response.code());
                        } else {
                            completion.onCallError(
                                    FeedbackApplication
                                            .getAppContext()
                                            .getString(R.string.alert_dialog_unable_to_sync_strava_bike),
                                    response.code());
                        }
                    }
                    return;
                }

                if (response.body() != null) {
                    try {
                        // string() reads the whole body and closes it, so it is called only once;
                        // read errors and Gson's parse errors all fall to the catch below.
                        Gear gear = mGson.fromJson(response.body().string(), Gear.class);
                        // The local bike is saved before the completion runs, so the callback sees
                        // the updated state.
                        SyncBikeWithStravaGear(gear, bike);

                        if (completion != null) {
                            completion.onCallSuccess(gear);
                        }
                    } catch (IllegalStateException | IOException | JsonSyntaxException e) {
                        if (completion != null) {
                            completion.onCallError(
                                    FeedbackApplication
                                            .getAppContext()
                                            .getString(R.string.alert_dialog_unable_to_sync_strava_bike),
                                    500);
                        }
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void SyncMileages() {
        // Nothing is requested without a stored token and a current user.
        if (TextUtils.isEmpty(FeedbackPreferences.getInstance().getStravaToken()) ||
                UserHelper.getInstance().getCurrentUser() == null) {
            return;
        }

        List<Bike> stravaBikes = BikeHelper.getInstance().allStravaBikesForUser();

        if (stravaBikes == null || stravaBikes.size() == 0) {
            return;
        }

        // Keys are Strava gear ids, so the athlete's gear list below can be matched to local bikes
        // in one pass; bikes refreshed within MAX_DURATION are left out.
        final HashMap<String, Bike> bikeHashMap = new HashMap<>();
        for (Bike bike : stravaBikes) {
            if (getInstance().NeedsSyncForBike(bike)) {
                bikeHashMap.put(bike.getStravaId(), bike);
            }
        }

        if (bikeHashMap.size() == 0) {
            return;
        }

        // One athlete request covers all bikes that are due, instead of one gear request per bike.
        mStravaClient.newCall(getRequestForEndpoint("athlete")).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    boolean needsSync = false;
                    try {
                        Athlete athlete = mGson.fromJson(response.body().string(), Athlete.class);
                        if (athlete != null && athlete.getBikes() != null) {
                            for (Gear gear : athlete.getBikes()) {
                                // Gear that does not match a bike that is due is skipped.
                                if (gear.getID() != null && bikeHashMap.containsKey(gear.getID())) {
                                    Bike bike = bikeHashMap.get(gear.getID());
                                    SyncBikeWithStravaGear(gear, bike);
                                    needsSync = true;
                                }

                            }
                        }
                        // A full user sync starts only when at least one bike was synced, with the
                        // user id and SYNC_TYPE_ALL passed as extras keyed by string resources.
                        if (needsSync) {
                            Intent intent = new Intent(FeedbackApplication.getAppContext(), UserSyncService.class);
                            intent.putExtra(FeedbackApplication.getAppContext().getString(R.string.user_id), FeedbackPreferences.getInstance().getUserId());
                            intent.putExtra(FeedbackApplication.getAppContext().getString(R.string.sync_type), UserSyncService.SYNC_TYPE_ALL);
                            // From Android 8.0 (API 26), apps in the background may not start
                            // background services, so startForegroundService is used there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                FeedbackApplication.getAppContext().startForegroundService(intent);
                            } else {
                                FeedbackApplication.getAppContext().startService(intent);
                            }
                        }
                    } catch (IllegalStateException | IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A failed response is closed to free the connection, and nothing else is
                    // reported.
                    response.close();
                }
            }
        });
    }

    /**
     * Joins the configured base URL with an endpoint such as "athlete" or "gear/" plus an id; the
     * token is read on each call, so a new token applies to the next request.
     */
    private Request getRequestForEndpoint(String endpoint) {
        return new Request.Builder()
                .url(BuildConfig.STRAVA_API_URL + endpoint)
                .addHeader("Authorization", "Bearer " + FeedbackPreferences.getInstance().getStravaToken())
                .build();
    }

    /**
     * Adds a mileage entry when Strava's distance differs from the bike's first entry, then stamps
     * the bike with the gear id and refresh time and saves it; both network paths call it on an
     * OkHttp worker thread.
     */
    public void SyncBikeWithStravaGear(Gear gear, Bike bike) {

        //Mileage Entry
        if (bike.getMileageEntries() == null || bike.getMileageEntries() != null && bike.getMileageEntries().size() <= 0) {
            // No mileage yet: add a first entry in miles from the Strava distance
            MileageEntry newStravaMileageEntry = new MileageEntry();
            newStravaMileageEntry.setDateEntered(new Date());
            // This first value is not rounded: 16093.44 m gives 10.0 miles, and a missing distance
            // gives 0.
            newStravaMileageEntry.setMileage(getInstance().getMilesFromMeters(gear.getDistance()));
            newStravaMileageEntry.setMileageUnit(FeedbackApplication.getAppContext().getString(R.string.mileage_unit_mile));
            newStravaMileageEntry.setBikeId(bike.getId());
            newStravaMileageEntry.setNeedsAddition(true);
            FeedbackApplication.mileageEntryDao.insert(newStravaMileageEntry);
        } else if (bike.getMileageEntries() != null && bike.getMileageEntries().size() > 0) {
            // Element 0 is the reference entry, and its unit decides how the Strava distance is
            // converted and rounded.
            MileageEntry mileageEntry = bike.getMileageEntries().get(0);
            String unit = mileageEntry.getMileageUnit();
            double roundedDistance;

            if (unit != null && unit.equals(FeedbackApplication.getAppContext().getString(R.string.mileage_unit_kilometer))) {
                // Kilometres: 12345.6 m / 1000 = 12.3456, which rounds to 12.
                roundedDistance =  Math.round(gear.getDistance()/ 1000);
            } else {
                // Miles: 12345.6 m is about 7.67 miles, which rounds to 8.
                roundedDistance =  Math.round(getInstance().getMilesFromMeters(gear.getDistance()));
            }

            Double lastMileage = mileageEntry.getMileage();

            // Both sides are compared as whole numbers, so a last entry of 7.6 (rounding to 8)
            // against 8 adds nothing, while 7.4 (rounding to 7) adds an entry of 8 in the
            // reference entry's unit; a null last mileage adds nothing.
            if (lastMileage != null && roundedDistance != Math.round(lastMileage)) {
                MileageEntry newStravaMileageEntry = new MileageEntry();
                newStravaMileageEntry.setDateEntered(new Date());
                newStravaMileageEntry.setMileage(roundedDistance);
                newStravaMileageEntry.setMileageUnit(mileageEntry.getMileageUnit());
                newStravaMileageEntry.setBikeId(bike.getId());
                newStravaMileageEntry.setNeedsAddition(true);
                FeedbackApplication.mileageEntryDao.insert(newStravaMileageEntry);
            }
        }
        // Clears the cached list so that the next getMileageEntries call loads the row just
        // inserted.
        bike.resetMileageEntries();

        //Bike
        bike.setStravaId(gear.getID());
        // NeedsSyncForBike measures MAX_DURATION against this timestamp, and update() below saves
        // it together with the gear id and the upload flag.
        bike.setStravaLastUpdate(new Date());
        bike.setNeedsUpload(true);
        bike.update();
    }

    /**
     * Converts meters to miles by dividing by 1609.344, here as a factor of 0.000621371192; a null
     * distance counts as 0.
     */
    public double getMilesFromMeters(Double meters) {
        if (meters == null) {
            return 0;
        }
        return meters * 0.000621371192;
    }

    /**
     * One mile is exactly 1.609344 km, so 5 miles gives 8.04672.
     */
    public double getKilometersFromMiles(double miles) {
        return miles * 1.609344;
    }

    /**
     * One mile is 1609.344 m, so 2 miles gives 3218.688.
     */
    public double getMetersFromMiles(double miles) {
        return miles * 1609.344;
    }

    /**
     * 10 km gives 6.21371192 miles.
     */
    public double getMilesFromKilometers(double kilometers) {
        return kilometers * 0.621371192;
    }

}
