// Stand-in for Firebase Cloud Messaging's service, which receives tokens from Google's push
// service; that needs Play services on a device and cannot be reached here, so no token ever
// arrives unless onNewToken is called directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service
{
	public void onNewToken(String token)
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
