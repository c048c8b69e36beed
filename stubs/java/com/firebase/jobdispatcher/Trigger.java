// Stand-in for Firebase JobDispatcher, which is not served here and whose driver is the Play
// services scheduler; a trigger only holds its execution window, in seconds from scheduling.
package com.firebase.jobdispatcher;

public class Trigger
{
	private final int mWindowStart;
	private final int mWindowEnd;

	private Trigger(int windowStart, int windowEnd)
	{
		mWindowStart = windowStart;
		mWindowEnd = windowEnd;
	}

	public static Trigger executionWindow(int windowStart, int windowEnd)
	{
		return new Trigger(windowStart, windowEnd);
	}

	public int getWindowStart()
	{
		return mWindowStart;
	}

	public int getWindowEnd()
	{
		return mWindowEnd;
	}
}
