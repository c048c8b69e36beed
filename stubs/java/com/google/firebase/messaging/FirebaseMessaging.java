// Stand-in for Firebase Cloud Messaging, Google's push service, which needs Play services on a
// device and cannot be reached here; keeps the subscribed topics, so they can be read back.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging
{
	private static final FirebaseMessaging mInstance = new FirebaseMessaging();

	private final Set<String> mSubscribedTopics = new LinkedHashSet<>();

	public static FirebaseMessaging getInstance()
	{
		return mInstance;
	}

	public void subscribeToTopic(String topic)
	{
		mSubscribedTopics.add(topic);
	}

	public void unsubscribeFromTopic(String topic)
	{
		mSubscribedTopics.remove(topic);
	}

	public Set<String> getSubscribedTopics()
	{
		return mSubscribedTopics;
	}
}
