/*
 * Holds one shared store of per-user values under fixed string keys: a Strava token, an auth
 * token, a password and a numeric user id. getInstance hands out one lazily made object, and every
 * getter and setter reaches the store through getSharedPreferences, which opens it on first use.
 */
package com.valrivan.app.utility.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;

public class FeedbackPreferences {

    /**
     * Static, so every instance shares the one store once it is opened.
     */
    private static ObscuredSharedPreferences mSharedPrefs;
    private static FeedbackPreferences mInstance;

    protected FeedbackPreferences() {
    }

    public static FeedbackPreferences getInstance() {
        if (mInstance == null) {
            mInstance = new FeedbackPreferences();
        }
        return mInstance;
    }
    private ObscuredSharedPreferences getSharedPreferences() {
        if (null == mSharedPrefs) {
            Context context = FeedbackApplication.getAppContext();
            // The app name string serves as the store name, opened in private mode.
            mSharedPrefs = ObscuredSharedPreferences.getPrefs(context, context.getString(R.string.app_name), Context.MODE_PRIVATE);
        }
        return mSharedPrefs;
    }

    // Strava code
    public String getStravaToken() {
        return getSharedPreferences().getString("strava_token", null);
    }

    public void setStravaToken(String token) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("strava_token", token);
        // apply returns at once and writes to disk in the background, while later reads see the
        // new value straight away.
        editor.apply();
    }

    // User code
    public String getAuthToken() {
        return getSharedPreferences().getString("auth_token", null);
    }

    public void setAuthToken(String authToken) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("auth_token", authToken);
        editor.apply();
    }

    public String getPassword() {
        return getSharedPreferences().getString("password", null);
    }

    public void setPassword(String password) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString("password", password);
        editor.apply();
    }

    public long getUserId() {
        // Gives 0 when no id was stored, so callers cannot tell that apart from a stored 0.
        return getSharedPreferences().getLong("userId", 0);
    }

    public void setUserId(long userId) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong("userId", userId);
        editor.apply();
    }
}
