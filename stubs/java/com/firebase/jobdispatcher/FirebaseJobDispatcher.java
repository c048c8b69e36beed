// Stand-in for Firebase JobDispatcher, which is not served here and whose driver is the Play
// services scheduler; this dispatcher runs nothing and keeps each scheduled job by its tag, so
// it can be read back (a job with the same tag replaces the one before).
package com.firebase.jobdispatcher;

import java.util.HashMap;
import java.util.Map;

public class FirebaseJobDispatcher
{
	private final Map<String, Job> mScheduledJobs = new HashMap<>();

	public FirebaseJobDispatcher(GooglePlayDriver driver)
	{
	}

	public Job.Builder newJobBuilder()
	{
		return new Job.Builder();
	}

	public void mustSchedule(Job job)
	{
		mScheduledJobs.put(job.getTag(), job);
	}

	public Job getScheduledJob(String tag)
	{
		return mScheduledJobs.get(tag);
	}
}
