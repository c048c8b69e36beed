/*
 * Builds old-format "greenDao" databases by hand and opens them through DaoUtils.getSession to
 * check the upgrade to DaoMaster.SCHEMA_VERSION. Each test first calls replaceDatabase, which
 * closes the app's open database, clears DaoUtils' cached session by reflection and deletes the
 * file, so the next getSession must open and upgrade the file the test wrote. The schema-1 shape
 * is made by creating the current tables and dropping the columns in ADDED_COLUMNS; rows go in
 * through raw SQL and the version is set before closing. The tests then read and write through the
 * DAOs, and one checks that a failing step leaves the stored version unchanged.
 */
package com.valrivan.app.model;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.valrivan.app.AppTest;
import com.valrivan.app.base.FeedbackApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Date;

import greenDao.Bike;
import greenDao.DaoMaster;
import greenDao.DaoSession;
import greenDao.Reminder;
import greenDao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Databases left by older app versions are upgraded to schema 4 when DaoUtils opens "greenDao".
 */
public class DatabaseTest extends AppTest
{
	/** The columns Migration1to2 and Migration2to3 add, by table. */
	private static final String[][] ADDED_COLUMNS = {
			{"BIKE", "STRAVA_ID", "STRAVA_LAST_UPDATE"},
			{"REMINDER", "IS_RECURRING", "IS_ONE_TIME", "ONE_TIME_MILEAGE", "RECURRENCE_INTERVAL",
					"LAST_RECURRENCE_MILEAGE", "LAST_REMINDER_SENT"},
			{"USER", "PUSH_NOTIFICATION", "EMAIL_NOTIFICATION"}};

	@Test
	public void schema1DatabaseKeepsItsRowsAndGainsTheNewColumns() throws Exception
	{
		SQLiteDatabase db = replaceDatabase();
		// createAllTables builds the current schema; the loop below removes the later columns to
		// leave the schema-1 shape.
		DaoMaster.createAllTables(db, false);
		for (String[] table : ADDED_COLUMNS)
		{
			// Starts at 1 because index 0 of each row is the table name.
			for (int i = 1; i < table.length; i++)
			{
				db.execSQL("ALTER TABLE " + table[0] + " DROP COLUMN " + table[i]);
			}
		}
		// User 1 owns bike 2, which holds reminder 3, so the relations can be followed after the
		// upgrade; the flag columns get explicit values.
		db.execSQL("INSERT INTO USER (_id, EMAIL) VALUES (?, ?)", new Object[]{1, "rider@example.com"});
		db.execSQL("INSERT INTO BIKE (_id, NAME, IS_VISIBLE, NEEDS_ADDITION, NEEDS_DELETE, NEEDS_UPLOAD, NEEDS_PHOTO_UPLOAD, USER_ID)"
				+ " VALUES (?, ?, 1, 0, 0, 0, 0, 1)", new Object[]{2, "Road"});
		db.execSQL("INSERT INTO REMINDER (_id, NAME, IS_COMPLETED, NEEDS_ADDITION, NEEDS_DELETE, NEEDS_UPLOAD, BIKE_ID)"
				+ " VALUES (?, ?, 0, 0, 0, 0, 2)", new Object[]{3, "Chain"});
		// setVersion writes SQLite's user_version, which the open compares with the schema version
		// to choose the upgrade steps.
		db.setVersion(1);
		db.close();

		// The upgraded rows show the defaults of the added columns: push notification true, email
		// notification false, recurring false, Strava id and recurrence interval null.
		DaoSession session = openThroughDaoUtils();
		User user = session.getUserDao().load(1L);
		assertEquals("rider@example.com", user.getEmail());
		assertTrue(user.getPushNotification());
		assertFalse(user.getEmailNotification());
		Bike bike = user.getBikes().get(0);
		assertEquals("Road", bike.getName());
		assertNull(bike.getStravaId());
		Reminder reminder = bike.getReminders().get(0);
		assertEquals("Chain", reminder.getName());
		assertFalse(reminder.getIsRecurring());
		assertNull(reminder.getRecurrenceInterval());

		// A value is written into several added columns and the session cleared, so the reloads
		// below come from disk and show that the columns store data.
		user.setEmailNotification(true);
		user.update();
		bike.setStravaId("b42");
		bike.update();
		reminder.setIsRecurring(true);
		reminder.setRecurrenceInterval(500);
		reminder.setLastReminderSent(new Date(1000L));
		reminder.update();
		session.clear();
		assertTrue(session.getUserDao().load(1L).getEmailNotification());
		assertEquals("b42", session.getBikeDao().load(2L).getStravaId());
		reminder = session.getReminderDao().load(3L);
		assertTrue(reminder.getIsRecurring());
		assertEquals(Integer.valueOf(500), reminder.getRecurrenceInterval());
		assertEquals(new Date(1000L), reminder.getLastReminderSent());
		assertEquals(DaoMaster.SCHEMA_VERSION, session.getDatabase().getVersion());
	}

	@Test
	public void schema3DatabaseWithTheUserColumnsKeepsTheirValues() throws Exception
	{
		SQLiteDatabase db = replaceDatabase();
		// The current tables already include the user notification columns; with version 3 the
		// test checks that their stored values, push 0 and email 1, survive the open instead of
		// being reset to defaults.
		DaoMaster.createAllTables(db, false);
		db.execSQL("INSERT INTO USER (_id, EMAIL, PUSH_NOTIFICATION, EMAIL_NOTIFICATION) VALUES (?, ?, 0, 1)",
				new Object[]{1, "rider@example.com"});
		db.setVersion(3);
		db.close();

		DaoSession session = openThroughDaoUtils();
		User user = session.getUserDao().load(1L);
		assertEquals("rider@example.com", user.getEmail());
		assertFalse(user.getPushNotification());
		assertTrue(user.getEmailNotification());
		user.setPushNotification(true);
		user.update();
		session.clear();
		assertTrue(session.getUserDao().load(1L).getPushNotification());
		assertEquals(DaoMaster.SCHEMA_VERSION, session.getDatabase().getVersion());
	}

	@Test
	public void failedUpgradeStepFailsTheOpenAndKeepsTheOldVersion() throws Exception
	{
		SQLiteDatabase db = replaceDatabase();
		DaoMaster.createAllTables(db, false);
		// BIKE has its Strava columns already, so the 1-to-2 step cannot add them
		for (int i = 1; i < ADDED_COLUMNS[1].length; i++)
		{
			db.execSQL("ALTER TABLE REMINDER DROP COLUMN " + ADDED_COLUMNS[1][i]);
		}
		db.setVersion(1);
		db.close();

		try
		{
			// Reaching fail() means the open returned normally; the expected SQLiteException names
			// the column that could not be added a second time.
			DaoUtils.getSession();
			fail("the open hid the failed upgrade");
		}
		catch (SQLiteException expected)
		{
			assertTrue(expected.getMessage().contains("STRAVA_ID"));
		}
		// The file is opened read-only straight from its path, outside DaoUtils, so the version
		// read is what the file holds after the failed open.
		db = SQLiteDatabase.openDatabase(FeedbackApplication.getAppContext().getDatabasePath("greenDao").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(1, db.getVersion());
		db.close();
	}

	/** Closes the database the app opened at start, and creates an empty one in its place. */
	private static SQLiteDatabase replaceDatabase() throws Exception
	{
		// Nulling mDaoSession stops getSession from returning the session of the deleted file; the
		// new empty database takes the same "greenDao" path.
		FeedbackApplication.daoSession.getDatabase().close();
		setStatic(DaoUtils.class, "mDaoSession", null);
		FeedbackApplication.getAppContext().deleteDatabase("greenDao");
		return SQLiteDatabase.openOrCreateDatabase(FeedbackApplication.getAppContext().getDatabasePath("greenDao"), null);
	}

	/** Opens the database as the app does; the migrations log the errors they swallow. */
	private static DaoSession openThroughDaoUtils()
	{
		// ShadowLog collects Log output; a MIGRATION message starting with "Error" marks a step
		// whose failure was logged rather than thrown, and the assertion shows that message.
		DaoSession session = DaoUtils.getSession();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MIGRATION"))
		{
			assertFalse(item.msg, item.msg.startsWith("Error"));
		}
		return session;
	}
}
