// Stand-in for Firebase JobDispatcher, which is not served here and whose driver is the Play
// services scheduler; the parameters a JobService is started with.
package com.firebase.jobdispatcher;

public interface JobParameters
{
	String getTag();
}
