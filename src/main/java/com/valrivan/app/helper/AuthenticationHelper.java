/*
 * Sets up and tears down a signed-in session with two static methods. login maps the server's user
 * into the local store, ties push delivery (a Parse installation field and channel, and a Firebase
 * topic) to one string resource, tags crash reports outside QA builds, and saves the token,
 * password and local user id to preferences. logout removes those push links and clears the same
 * preference values, plus the Strava token and the current bike.
 */
package com.valrivan.app.helper;

import com.crashlytics.android.Crashlytics;
import com.valrivan.app.BuildConfig;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.model.account.response.LoginResponse;
import com.valrivan.app.utility.preferences.FeedbackPreferences;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import greenDao.User;

/**
 * Helper to manage authentication information
 */
public class AuthenticationHelper {


    /**
     * Remove all authentication information
     */
    public static void logout() {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.remove(FeedbackApplication.getAppContext().getString(R.string.parse_notification_id));
        ParsePush.unsubscribeInBackground(FeedbackApplication.getAppContext().getString(R.string.parse_notification_id));
        // The key removal above reaches the server only when this background save runs, and logout
        // does not wait for it.
        installation.saveInBackground();

        FirebaseMessaging.getInstance().unsubscribeFromTopic(FeedbackApplication.getAppContext().getString(R.string.parse_notification_id));

        // Token and password become null and the user id becomes 0, so per-user queries that read
        // this id, such as BikeHelper's, then look for user 0.
        FeedbackPreferences.getInstance().setAuthToken(null);
        FeedbackPreferences.getInstance().setPassword(null);
        FeedbackPreferences.getInstance().setUserId(0);
        FeedbackPreferences.getInstance().setStravaToken(null);
        FeedbackApplication.setCurrentBike(null);
    }

    /**
     * Set authentication information for user after a successful login
     *
     * @param loginResponse Response from login call
     */
    public static void login(LoginResponse loginResponse, String password) {

        // The stored user id below is the local row id from getId(), while push and crash tagging
        // use the server id from getApiId().
        User user = UserHelper.getInstance().findOrCreateWithApiId(loginResponse.user.apiId);
        UserHelper.getInstance().mapDto(user, loginResponse.user);

        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put(FeedbackApplication.getAppContext().getString(R.string.parse_notification_id), user.getApiId().toString());
        ParsePush.subscribeInBackground(FeedbackApplication.getAppContext().getString(R.string.parse_notification_id));
        installation.saveInBackground();

        FirebaseMessaging.getInstance().subscribeToTopic(FeedbackApplication.getAppContext().getString(R.string.parse_notification_id));

        // QA builds skip attaching the user's id and email to crash reports.
        if (!BuildConfig.QA_MODE) {
            Crashlytics.setUserIdentifier(user.getApiId().toString());
            Crashlytics.setUserEmail(user.getEmail());
        }

        FeedbackPreferences.getInstance().setAuthToken(loginResponse.authToken);
        FeedbackPreferences.getInstance().setPassword(password);
        FeedbackPreferences.getInstance().setUserId(user.getId());
    }
}
