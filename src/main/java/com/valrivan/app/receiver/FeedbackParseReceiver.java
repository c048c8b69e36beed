/*
 * Handles the user opening a Parse push notification. It reads the optional "uri" field from the
 * push payload and opens it with a view intent, or opens MainActivity when the field is absent or
 * empty. It copies the push extras onto that intent and starts it on top of the parent stack of
 * the activity that getActivity resolves for the push.
 */
package com.valrivan.app.receiver;

import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valrivan.app.activity.MainActivity;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONObject;

@Deprecated
public class FeedbackParseReceiver extends ParsePushBroadcastReceiver {

    @Override
    public void onPushOpen(Context context, Intent intent) {
        Intent launchIntent;
        String uri;
        // If the payload extra is missing or is not valid JSON, the exception is only logged and
        // nothing is opened.
        try {
            JSONObject data = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
            uri = data.optString("uri");
        } catch (Exception e) {
            Log.v("FeedbackParseReceiver", "Unexpected JSONException when receiving push data: ", e);
            return;
        }

        Class activity = getActivity(context, intent);

        //Go to MainActivity unless "uri" was sent
        if (uri == null || uri.isEmpty()) {
            launchIntent = new Intent(context, MainActivity.class);
        } else {
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }

        launchIntent.putExtras(intent.getExtras());

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(activity);
        stackBuilder.addNextIntent(launchIntent);
        stackBuilder.startActivities();
    }
}
