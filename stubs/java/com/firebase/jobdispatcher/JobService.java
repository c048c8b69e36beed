// Stand-in for Firebase JobDispatcher, which is not served here and whose driver is the Play
// services scheduler; a job service is a plain android Service: starting it (startService, with
// the job's tag in EXTRA_TAG, else the service's simple class name is the tag) runs onStartJob,
// and it stops itself when onStartJob returns false.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service
{
	public static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

	public abstract boolean onStartJob(JobParameters job);

	public abstract boolean onStopJob(JobParameters job);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String lTag = intent != null ? intent.getStringExtra(EXTRA_TAG) : null;
		final String lJobTag = lTag != null ? lTag : getClass().getSimpleName();
		JobParameters lParameters = new JobParameters()
		{
			@Override
			public String getTag()
			{
				return lJobTag;
			}
		};
		if (!onStartJob(lParameters))
		{
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
