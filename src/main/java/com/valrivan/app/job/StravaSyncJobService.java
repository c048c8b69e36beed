/*
 * Background job whose start synchronously runs StravaHelper's mileage sync.
 */
package com.valrivan.app.job;

import com.valrivan.app.helper.StravaHelper;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class StravaSyncJobService extends JobService {

	public static final String TAG = "StravaSyncJobService";

	@Override
	public boolean onStartJob(JobParameters params) {
		StravaHelper.getInstance().SyncMileages();

		// Returning false tells the dispatcher the work is already finished, and the false from
		// onStopJob asks for no retry.
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters job) {

		return false;
	}
}
