// Stand-in for Firebase JobDispatcher, which is not served here and whose driver is the Play
// services scheduler; this driver schedules nothing itself.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver
{
	public GooglePlayDriver(Context context)
	{
	}
}
