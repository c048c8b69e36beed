// Stand-in for Firebase JobDispatcher, which is not served here and whose driver is the Play
// services scheduler; only the values a job can be given.
package com.firebase.jobdispatcher;

public final class Lifetime
{
	public static final int UNTIL_NEXT_BOOT = 1;
	public static final int FOREVER = 2;

	private Lifetime()
	{
	}
}
