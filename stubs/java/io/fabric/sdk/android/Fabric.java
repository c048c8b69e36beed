// Stand-in for Fabric, the start-up entry of the Crashlytics crash-reporting service, which cannot
// be reached here; starting it does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric
{
	public static void with(Context context, Object... kits)
	{
	}
}
