/*
 * Checks app startup under Robolectric: the application sets up its DAOs and a recurring sync job,
 * the welcome screen shows its buttons and stays put without a token, and a stored token sends it
 * straight to MainActivity.
 */
package com.valrivan.app;

import android.content.Intent;
import android.view.View;

import com.firebase.jobdispatcher.Job;
import com.valrivan.app.activity.MainActivity;
import com.valrivan.app.activity.WelcomeActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.job.StravaSyncJobService;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest
{
	@Test
	public void applicationStartsAndWelcomeShowsItsButtons()
	{
		assertNotNull(FeedbackApplication.bikeDao);
		assertNotNull(FeedbackApplication.reminderDao);
		// The job is looked up by StravaSyncJobService.TAG, so application startup must have
		// scheduled it before any activity exists.
		Job job = FeedbackApplication.mDispatcher.getScheduledJob(StravaSyncJobService.TAG);
		assertEquals(StravaSyncJobService.class, job.getService());
		assertTrue(job.isRecurring());

		Intent launch = FeedbackApplication.getAppContext().getPackageManager()
				.getLaunchIntentForPackage(FeedbackApplication.getAppContext().getPackageName());
		// setup() drives the activity through create, start and resume, so any redirect it makes
		// has already been requested by the time the assertions run.
		WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_welcome_header_text_view).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_welcome_login_button).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_welcome_register_button).getVisibility());
		// No started activity means that, without a token, the welcome screen did not navigate on
		// its own.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void storedTokenGoesStraightToMain()
	{
		// The token is stored before the activity is built, so WelcomeActivity sees it during its
		// own startup.
		FeedbackPreferences.getInstance().setAuthToken("token");
		ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();

		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
