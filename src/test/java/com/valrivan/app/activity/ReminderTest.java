/*
 * Exercises the reminder screen: adding date, one-time and recurring reminders from main, and
 * adding one for a bike created after main started. It also edits a reminder opened from main's
 * list and checks the rule that name and mileage are required. signIn seeds a user, an auth token,
 * a bike and two mileage entries. save() fills and submits the form and asserts it closed with
 * RESULT_OK, and stored() looks a reminder up by its name. Delivering RESULT_OK to main must
 * refresh its reminder panel.
 */
package com.valrivan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

import greenDao.Bike;
import greenDao.MileageEntry;
import greenDao.Reminder;
import greenDao.ReminderDao;
import greenDao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppTest
{
	/**
	 * Bike seeded in signIn; reminders are expected to point at it.
	 */
	private Bike mBike;
	/**
	 * Kept so the later-added bike can be given the same owner.
	 */
	private User mUser;

	@Before
	public void signIn()
	{
		mUser = new User();
		FeedbackApplication.userDao.insert(mUser);
		FeedbackPreferences.getInstance().setAuthToken("token");
		FeedbackPreferences.getInstance().setUserId(mUser.getId());
		mBike = new Bike();
		mBike.setName("Roadie");
		mBike.setIsVisible(true);
		mBike.setUserId(mUser.getId());
		FeedbackApplication.bikeDao.insert(mBike);
		// The newer entry is stored first: the latest mileage goes by date
		FeedbackApplication.mileageEntryDao.insert(new MileageEntry(null, null, new Date(), 1200.0, "mi", false, false, false, mBike.getId()));
		// Dated at the epoch with 800 mi, so it is older than the 1200 mi entry even though it is
		// inserted later; recurring reminders must start from 1200.
		FeedbackApplication.mileageEntryDao.insert(new MileageEntry(null, null, new Date(0), 800.0, "mi", false, false, false, mBike.getId()));
	}

	@Test
	public void eachKindOfReminderAdded() throws Exception
	{
		MainActivity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		lMain.findViewById(R.id.activity_main_reminders_container_add_reminder_button).performClick();
		Intent lIntent = shadowOf(lMain).getNextStartedActivity();

		// Each call builds a fresh reminder screen from the same launch intent and stores one
		// reminder of a different kind.
		save(lIntent, "Service", R.id.activity_maintenance_reminder_date_radio, R.id.activity_maintenance_reminder_date_edit_text, "5/20/2030");
		save(lIntent, "Tires", R.id.activity_maintenance_reminder_one_time_radio, R.id.activity_maintenance_reminder_mileage_edit_text, "2000");
		save(lIntent, "Chain", R.id.activity_maintenance_reminder_recurring_radio, R.id.activity_maintenance_reminder_mileage_edit_text, "500");

		Reminder lDated = stored("Service");
		// The typed date is parsed as M/d/yyyy, so "5/20/2030" must equal the stored date.
		assertEquals(new SimpleDateFormat("M/d/yyyy").parse("5/20/2030"), lDated.getDateOfReminder());
		// A date reminder sets neither mileage flag.
		assertFalse(lDated.getIsOneTime() || lDated.getIsRecurring());
		Reminder lOnce = stored("Tires");
		assertTrue(lOnce.getIsOneTime());
		assertEquals(Integer.valueOf(2000), lOnce.getOneTimeMileage());
		// A one-time mileage reminder stores no date.
		assertNull(lOnce.getDateOfReminder());
		Reminder lEvery = stored("Chain");
		assertTrue(lEvery.getIsRecurring());
		assertEquals(Integer.valueOf(500), lEvery.getRecurrenceInterval());
		// A recurring reminder counts from the latest reading by date, 1200, not from the 800
		// entry inserted last.
		assertEquals(Integer.valueOf(1200), lEvery.getLastRecurrenceMileage());
		for (Reminder lReminder : new Reminder[]{lDated, lOnce, lEvery})
		{
			assertEquals(mBike.getId(), lReminder.getBikeId());
			assertTrue(lReminder.getNeedsAddition());
		}

		// After the result, main lists all three reminders for the bike.
		shadowOf(lMain).receiveResult(lIntent, Activity.RESULT_OK, null);
		assertEquals(3, ((ListView) lMain.findViewById(R.id.activity_main_reminders_container_list_view)).getAdapter().getCount());
	}

	@Test
	public void reminderOfABikeAddedLaterShowsInMainsPanel()
	{
		// mUser stays in the session's identity scope, with the bike list that Main read
		MainActivity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		Bike lGravel = new Bike();
		lGravel.setName("Gravel");
		lGravel.setIsVisible(true);
		lGravel.setUserId(mUser.getId());
		// The bike is stored after main was set up and is then made current, so the add button
		// must target it.
		FeedbackApplication.bikeDao.insert(lGravel);
		FeedbackApplication.setCurrentBike(lGravel);
		lMain.findViewById(R.id.activity_main_reminders_container_add_reminder_button).performClick();
		Intent lIntent = shadowOf(lMain).getNextStartedActivity();
		save(lIntent, "Service", R.id.activity_maintenance_reminder_date_radio, R.id.activity_maintenance_reminder_date_edit_text, "5/20/2030");
		assertEquals(lGravel.getId(), stored("Service").getBikeId());

		shadowOf(lMain).receiveResult(lIntent, Activity.RESULT_OK, null);
		// Only the new bike's reminder shows, so main reloads its panel for the current bike
		// instead of using the list it read at start.
		assertEquals(1, ((ListView) lMain.findViewById(R.id.activity_main_reminders_container_list_view)).getAdapter().getCount());
	}

	@Test
	public void reminderEditedFromMain()
	{
		// An existing date reminder with every flag false, so an edit must set the upload flag
		// itself.
		Reminder lReminder = new Reminder(null, null, "Service", new Date(), "Full", false, false, false, false, false, false, null, null, null, null, mBike.getId());
		FeedbackApplication.reminderDao.insert(lReminder);
		MainActivity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the only row starts the reminder screen with that reminder's id.
		shadowOf((ListView) lMain.findViewById(R.id.activity_main_reminders_container_list_view)).performItemClick(0);
		Intent lIntent = shadowOf(lMain).getNextStartedActivity();
		assertEquals(lReminder.getId().longValue(), lIntent.getLongExtra("intent_reminder_id", 0));

		MaintenanceReminderActivity lActivity = Robolectric.buildActivity(MaintenanceReminderActivity.class, lIntent).setup().get();
		TextView lName = lActivity.findViewById(R.id.activity_maintenance_reminder_name_edit_text);
		assertEquals("Service", lName.getText().toString());
		lName.setText("Chain");
		lActivity.findViewById(R.id.activity_maintenance_reminder_recurring_radio).performClick();
		((TextView) lActivity.findViewById(R.id.activity_maintenance_reminder_mileage_edit_text)).setText("300");
		lActivity.findViewById(R.id.activity_maintenance_reminder_save_button).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(lActivity).getResultCode());
		// Editing updates the row in place rather than inserting a second one.
		assertEquals(1, FeedbackApplication.reminderDao.count());
		// refresh() reloads the entity from the database, so the asserts see what the screen
		// stored.
		lReminder.refresh();
		assertEquals("Chain", lReminder.getName());
		assertTrue(lReminder.getIsRecurring());
		assertEquals(Integer.valueOf(300), lReminder.getRecurrenceInterval());
		// Switching to recurring takes the latest mileage, 1200, as the starting point.
		assertEquals(Integer.valueOf(1200), lReminder.getLastRecurrenceMileage());
		// The date is cleared when the reminder becomes mileage based.
		assertNull(lReminder.getDateOfReminder());
		// An existing reminder is flagged for upload, not for addition.
		assertTrue(lReminder.getNeedsUpload());
	}

	@Test
	public void nameAndMileageRequired()
	{
		// Built with no intent, so the screen starts a new reminder.
		MaintenanceReminderActivity lActivity = Robolectric.buildActivity(MaintenanceReminderActivity.class).setup().get();
		TextView lError = lActivity.findViewById(R.id.activity_maintenance_reminder_error);
		lActivity.findViewById(R.id.activity_maintenance_reminder_one_time_radio).performClick();
		// Name and mileage are both empty, yet only the name error shows, so the name is checked
		// first.
		lActivity.findViewById(R.id.activity_maintenance_reminder_save_button).performClick();
		assertEquals(lActivity.getString(R.string.validation_reminder_name_required), lError.getText().toString());
		assertEquals(View.VISIBLE, lError.getVisibility());

		((TextView) lActivity.findViewById(R.id.activity_maintenance_reminder_name_edit_text)).setText("Tires");
		lActivity.findViewById(R.id.activity_maintenance_reminder_save_button).performClick();
		assertEquals(lActivity.getString(R.string.validation_reminder_mileage_required), lError.getText().toString());
		// A failed check keeps the screen open and stores nothing.
		assertFalse(lActivity.isFinishing());
		assertEquals(0, FeedbackApplication.reminderDao.count());
	}

	/**
	 * kind is the id of the radio for the reminder type, and field is the id of the text field
	 * that takes value.
	 */
	private static void save(Intent intent, String name, int kind, int field, String value)
	{
		MaintenanceReminderActivity lActivity = Robolectric.buildActivity(MaintenanceReminderActivity.class, intent).setup().get();
		((TextView) lActivity.findViewById(R.id.activity_maintenance_reminder_name_edit_text)).setText(name);
		lActivity.findViewById(kind).performClick();
		((TextView) lActivity.findViewById(field)).setText(value);
		lActivity.findViewById(R.id.activity_maintenance_reminder_save_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(lActivity).getResultCode());
		assertTrue(lActivity.isFinishing());
	}

	private static Reminder stored(String name)
	{
		// unique() expects at most one match; names differ within each test.
		return FeedbackApplication.reminderDao.queryBuilder().where(ReminderDao.Properties.Name.eq(name)).unique();
	}
}
