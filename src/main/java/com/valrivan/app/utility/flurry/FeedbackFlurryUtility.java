package com.valrivan.app.utility.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Passes sessions and events to Flurry, which FeedbackApplication configures at start.
 */
public class FeedbackFlurryUtility
{
	public static void onStartSession(Context context)
	{
		FlurryAgent.onStartSession(context);
	}

	public static void onEndSession(Context context)
	{
		FlurryAgent.onEndSession(context);
	}

	public static void logEvent(String eventName)
	{
		FlurryAgent.logEvent(eventName);
	}
}
