// Stand-in for Crashlytics, a crash-reporting service that cannot be reached here; keeps the user
// id and e-mail it is given, so they can be read back.
package com.crashlytics.android;

public class Crashlytics
{
	private static String mUserIdentifier;
	private static String mUserEmail;

	public static void setUserIdentifier(String identifier)
	{
		mUserIdentifier = identifier;
	}

	public static void setUserEmail(String email)
	{
		mUserEmail = email;
	}

	public static String getUserIdentifier()
	{
		return mUserIdentifier;
	}

	public static String getUserEmail()
	{
		return mUserEmail;
	}
}
