/*
 * Supplies the shared Retrofit setup that every API client subclass reuses: the base URL, two
 * header interceptors, and two Gson instances that use the app's API date format. It also provides
 * an error handler that logs failed responses and a guard against bikes with no server id.
 * Subclasses pick one interceptor and one Gson for each adapter they build. The static Gson fields
 * read a string resource through FeedbackApplication.getAppContext() when the class initializes.
 * The application context must therefore exist before any client class is first used.
 */
package com.valrivan.app.network.client;

import android.util.Log;

import com.valrivan.app.BuildConfig;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.utility.preferences.FeedbackPreferences;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import greenDao.Bike;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BaseClient {

    protected static final String API_URL = BuildConfig.API_URL;
    protected static final int API_TIMEOUT = 30 * 1000;

    // Add headers to networking requests
    protected static final RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("Accept", "application/json");
            request.addHeader("Content-Type", "application/json");
        }
    };

    // Add headers and query param (User Token) to networking requests
    protected static final RequestInterceptor authRequestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("Accept", "application/json");
            request.addHeader("Content-Type", "application/json");
            // The token is read from preferences on every request and sent in the query string,
            // which is why the error handler cuts the query off before logging a URL.
            request.addQueryParam("user_token", FeedbackPreferences.getInstance().getAuthToken());
        }
    };

    /**
     * Dates in both directions use the pattern stored in the fb_api_date_format resource; null
     * fields are left out of written JSON.
     */
    protected static final Gson gson = new GsonBuilder()
            .setDateFormat(FeedbackApplication.getAppContext().getString(R.string.fb_api_date_format))
            .create();

    /**
     * Like gson, but writes null fields as explicit JSON nulls, so a field cleared in a DTO still
     * appears in the request body.
     */
    protected static final Gson gsonSerializeNulls = new GsonBuilder()
            .setDateFormat(FeedbackApplication.getAppContext().getString(R.string.fb_api_date_format))
            .serializeNulls()
            .create();

    /* This is a global error handler for all networking errors. */
    protected class BaseErrorHandler implements ErrorHandler {
        @Override
        public Throwable handleError(RetrofitError cause) {
            Response r = cause.getResponse();
            // Only errors that carry an HTTP response are logged; a failure with no response, such
            // as a connection error, is returned without a log line.
            if (r != null) {
                // Drop the query so the user token is not logged
                String url = cause.getUrl();
                // Cuts at the first '?', e.g. "/bikes/7?user_token=x" becomes "/bikes/7"; a URL
                // with no query is logged as it is.
                if (url != null && url.indexOf('?') >= 0) {
                    url = url.substring(0, url.indexOf('?'));
                }
                Log.d(FeedbackApplication.getAppContext().getString(R.string.fb_log_tag), "Retrofit Error. \nMessage: " + cause.getMessage() +
                        "\nLoc Message: " + cause.getLocalizedMessage() + "\nStatus: " + r.getStatus() + "\nReason: " + r.getReason() + "\nURL: " + url);
                cause.printStackTrace();
                r.getStatus();
            }
            // Returns the original RetrofitError unchanged, so callbacks receive that same error
            // in failure.
            return cause;
        }
    }

    /** Validates that a bike is not null and has a valid ID */
    protected static boolean hasValidBike(Bike bike) {
        // Rejects a null bike, a null API id and an API id of 0, so every bike-scoped call has a
        // nonzero server id to send.
        return bike != null && bike.getApiId() != null && bike.getApiId() != 0;
    }
}
