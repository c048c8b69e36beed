package com.valrivan.app.service;

import android.util.Log;

import com.valrivan.app.R;
import com.valrivan.app.helper.UserHelper;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.parse.ParsePush;

/**
 * Receives updates from Firebase Cloud Messaging (FCM)
 */
public class FeedbackFirebaseInstanceIdService extends FirebaseMessagingService {

    private static final String TAG = "FeedbackFbInstanceIdSvc";

    /**
     * Called when Firebase Cloud Messaging issues a new or rotated token.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        //Subscribe user to parse push notification channel
        if (UserHelper.getInstance().getCurrentUser() != null) {
            String defaultChannelString = getString(R.string.parse_notification_id);
            ParsePush.subscribeInBackground(defaultChannelString);
            // The same string serves as both the Parse channel and the Firebase topic.
            FirebaseMessaging.getInstance().subscribeToTopic(defaultChannelString);
        }

        if (token != null) {
            // Only the event is logged, never the token itself.
            Log.d(TAG, "Refreshed token");
            sendRegistrationToServer(token);
        }
    }

    /**
     * Does nothing; the token is not sent anywhere.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
