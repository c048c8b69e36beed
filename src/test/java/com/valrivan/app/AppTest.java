package com.valrivan.app;

import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.model.DaoUtils;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: Robolectric starts FeedbackApplication through the manifest for each
 * test. The app keeps its database session and preferences in statics, which outlive a test in
 * Robolectric's class loader, so they are cleared after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest
{
	@After
	public void clearStatics() throws Exception
	{
		setStatic(DaoUtils.class, "mDaoSession", null);
		setStatic(FeedbackPreferences.class, "mSharedPrefs", null);
		FeedbackApplication.setCurrentBike(null);
		FeedbackApplication.setStashBike(null);
		FeedbackApplication.setStashComponent(null);
		FeedbackApplication.setStashMaintenance(null);
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static void idle()
	{
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds, for work that other threads post back. */
	protected static void awaitUntil(BooleanSupplier condition) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
			{
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
