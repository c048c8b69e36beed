// Stand-in for Firebase JobDispatcher, which is not served here and whose driver is the Play
// services scheduler; only the constraint the app asks for.
package com.firebase.jobdispatcher;

public final class Constraint
{
	public static final int ON_ANY_NETWORK = 1;

	private Constraint()
	{
	}
}
