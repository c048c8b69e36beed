/*
 * Checks the query rules of BikeHelper, MaintenanceHelper and ReminderHelper against rows written
 * straight through the app's DAOs. Static builders insert bikes, reminders, maintenance records
 * and mileage entries with only the fields each rule reads. currentUser creates and selects a user
 * the first time it is called, so later calls in the same test return that same user. Each test
 * mixes rows that should match with rows that should not, such as hidden bikes, rows marked for
 * deletion, completed reminders or another user's bikes, and compares the helper's result in
 * order.
 */
package com.valrivan.app.helper;

import com.valrivan.app.AppTest;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import greenDao.Bike;
import greenDao.Maintenance;
import greenDao.MileageEntry;
import greenDao.Reminder;
import greenDao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * The helpers' rules that the screens and the sync service rest on, read through the app's DAOs.
 */
public class HelperRulesTest extends AppTest
{
	@Test
	public void bikeListsHoldTheCurrentUsersBikes()
	{
		// Four bikes, one per case: visible, hidden, marked for deletion, and owned by a different
		// user id (me + 1).
		long me = currentUser().getId();
		Bike road = bike(me, "Road", true, false);
		Bike hidden = bike(me, "Attic", false, false);
		Bike deleted = bike(me, "Gone", true, true);
		Bike others = bike(me + 1, "Other", true, false);

		// Only Road is active; the full list adds the hidden bike but not the deleted one or the
		// other user's, and expects Attic ahead of Road, the reverse of insertion order.
		assertEquals(names(road), names(BikeHelper.getInstance().activeBikesForUser()));
		assertEquals(names(hidden, road), names(BikeHelper.getInstance().allBikesForUser()));

		// Every bike is flagged for upload, and the hidden one is also flagged as a new addition;
		// of the four, only Road is expected back.
		for (Bike bike : new Bike[]{road, hidden, deleted, others})
		{
			bike.setNeedsUpload(true);
			bike.update();
		}
		hidden.setNeedsAddition(true);
		hidden.update();
		assertEquals(names(road), names(BikeHelper.getInstance().findAllNeedingUpload()));
	}

	@Test
	public void duplicateApiIdsAreCleanedUp()
	{
		// Two maintenance rows of one bike get the same api id 7; the lookup returns the
		// later-inserted row and the earlier one is deleted from the database. The bikes with api
		// id 9 repeat the rule.
		Maintenance first = maintenance(bike(currentUser().getId(), "Road", true, false), null, false);
		Maintenance second = maintenance(first.getBike(), null, false);
		first.setApiId(7L);
		first.update();
		second.setApiId(7L);
		second.update();
		// assertSame passes because the DAO session hands back its cached entity object for a row
		// that was loaded or inserted through it.
		assertSame(second, MaintenanceHelper.getInstance().findEntityWithApiId(7));
		assertNull(FeedbackApplication.maintenanceDao.load(first.getId()));

		Bike one = bike(currentUser().getId(), "One", true, false);
		Bike two = bike(currentUser().getId(), "Two", true, false);
		one.setApiId(9L);
		one.update();
		two.setApiId(9L);
		two.update();
		assertSame(two, BikeHelper.getInstance().findEntityWithApiId(9));
		assertNull(FeedbackApplication.bikeDao.load(one.getId()));
	}

	@Test
	public void remindersMaintenanceAndMileageOfTheUsersBikes()
	{
		Bike bike = bike(currentUser().getId(), "Road", true, false);
		// Of four reminders only the open one counts: the completed one, the one marked for
		// deletion and the one on another user's bike are left out.
		Reminder open = reminder(bike, false, false);
		reminder(bike, true, false);
		reminder(bike, false, true);
		reminder(bike(currentUser().getId() + 1, "Other", true, false), false, false);
		List<Reminder> reminders = ReminderHelper.getInstance().remindersForUser();
		assertEquals(1, reminders.size());
		assertSame(open, reminders.get(0));

		// With months counted from 0 these are Mar 1, May 1, Jun 1 (marked for deletion) and Apr
		// 1, inserted out of order; the expected result is May, April, March, newest first,
		// without the June row.
		Maintenance march = maintenance(bike, day(2, 1), false);
		Maintenance may = maintenance(bike, day(4, 1), false);
		maintenance(bike, day(5, 1), true);
		Maintenance april = maintenance(bike, day(3, 1), false);
		// maintenanceForCurrentBike reads the bike set here rather than taking one as a parameter.
		FeedbackApplication.setCurrentBike(bike);
		List<Maintenance> records = MaintenanceHelper.getInstance().maintenanceForCurrentBike();
		assertEquals(3, records.size());
		assertSame(may, records.get(0));
		assertSame(april, records.get(1));
		assertSame(march, records.get(2));

		// Entries for Jan 1 (100), Mar 1 (300) and Feb 1 (200); resetMileageEntries drops the
		// bike's cached entry list so these rows inserted through the DAO are read.
		mileage(bike, day(0, 1), 100.0);
		mileage(bike, day(2, 1), 300.0);
		mileage(bike, day(1, 1), 200.0);
		bike.resetMileageEntries();
		// Feb 15 falls after the Feb 1 entry, giving 200; Mar 1 matches its entry exactly, so a
		// same-day entry counts; day(0, 0) rolls back to Dec 31, 2019, before every entry, so the
		// mileage is unknown.
		assertEquals("Mileage on Feb 15, 2020: 200.0 mi", BikeHelper.getInstance().mileageTextAtDate(bike, day(1, 15)));
		assertEquals("Mileage on Mar 1, 2020: 300.0 mi", BikeHelper.getInstance().mileageTextAtDate(bike, day(2, 1)));
		assertEquals("Unknown mileage on that date", BikeHelper.getInstance().mileageTextAtDate(bike, day(0, 0)));
	}

	private static User currentUser()
	{
		// Reuses the current user if one exists; otherwise inserts an empty user and stores its id
		// as current.
		User user = UserHelper.getInstance().getCurrentUser();
		if (user == null)
		{
			user = new User();
			FeedbackApplication.userDao.insert(user);
			FeedbackPreferences.getInstance().setUserId(user.getId());
		}
		return user;
	}

	private static Bike bike(long userId, String name, boolean visible, boolean needsDelete)
	{
		Bike bike = new Bike();
		bike.setUserId(userId);
		bike.setName(name);
		bike.setIsVisible(visible);
		bike.setNeedsDelete(needsDelete);
		FeedbackApplication.bikeDao.insert(bike);
		return bike;
	}

	private static Reminder reminder(Bike bike, boolean completed, boolean needsDelete)
	{
		Reminder reminder = new Reminder();
		reminder.setBikeId(bike.getId());
		reminder.setIsCompleted(completed);
		reminder.setNeedsDelete(needsDelete);
		FeedbackApplication.reminderDao.insert(reminder);
		return reminder;
	}

	private static Maintenance maintenance(Bike bike, Date date, boolean needsDelete)
	{
		Maintenance maintenance = new Maintenance();
		maintenance.setBikeId(bike.getId());
		maintenance.setDateOfMaintenance(date);
		maintenance.setNeedsDelete(needsDelete);
		FeedbackApplication.maintenanceDao.insert(maintenance);
		return maintenance;
	}

	private static void mileage(Bike bike, Date date, double miles)
	{
		MileageEntry entry = new MileageEntry();
		entry.setBikeId(bike.getId());
		entry.setDateEntered(date);
		entry.setMileage(miles);
		entry.setMileageUnit("mi");
		FeedbackApplication.mileageEntryDao.insert(entry);
	}

	/** A day of 2020; month from 0. */
	private static Date day(int month, int day)
	{
		// GregorianCalendar is lenient, so a day of 0 gives the last day of the previous month.
		return new GregorianCalendar(2020, month, day).getTime();
	}

	private static List<String> names(Bike... bikes)
	{
		return names(Arrays.asList(bikes));
	}

	private static List<String> names(List<Bike> bikes)
	{
		// The order of the input is kept, so assertEquals on these lists also compares the
		// helpers' ordering.
		List<String> names = new ArrayList<>();
		for (Bike bike : bikes)
		{
			names.add(bike.getName());
		}
		return names;
	}
}
