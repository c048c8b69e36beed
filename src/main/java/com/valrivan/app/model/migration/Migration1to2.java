/*
 * Schema step from version 1 to 2. It adds the Strava id and last-update columns to BIKE and six
 * recurrence and reminder columns to REMINDER, all in one transaction. The NOT NULL columns carry
 * DEFAULT 0 because SQLite refuses to add a NOT NULL column without a non-null default.
 */
package com.valrivan.app.model.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Migration1to2 extends AbstractMigrationHelper {

	private static String REMINDER_1_SQL = "ALTER TABLE 'REMINDER' ADD COLUMN 'IS_RECURRING' INTEGER NOT NULL DEFAULT 0;";
	private static String REMINDER_2_SQL = "ALTER TABLE 'REMINDER' ADD COLUMN 'IS_ONE_TIME' INTEGER NOT NULL DEFAULT 0;";
	private static String REMINDER_3_SQL = "ALTER TABLE 'REMINDER' ADD COLUMN 'ONE_TIME_MILEAGE' INTEGER;";
	private static String REMINDER_4_SQL = "ALTER TABLE 'REMINDER' ADD COLUMN 'RECURRENCE_INTERVAL' INTEGER;";
	private static String REMINDER_5_SQL = "ALTER TABLE 'REMINDER' ADD COLUMN 'LAST_RECURRENCE_MILEAGE' INTEGER;";
	private static String REMINDER_6_SQL = "ALTER TABLE 'REMINDER' ADD COLUMN 'LAST_REMINDER_SENT' DATE;";

	private static String BIKE_1_SQL = "ALTER TABLE 'BIKE' ADD COLUMN 'STRAVA_ID' TEXT;";
	private static String BIKE_2_SQL = "ALTER TABLE 'BIKE' ADD COLUMN 'STRAVA_LAST_UPDATE' INTEGER;";

	public Migration1to2() {
		super();
	}

	@Override
	public void executeMigration(SQLiteDatabase db) {
		// With all eight statements in one transaction, a failure part way through leaves neither
		// table altered.
		db.beginTransaction();
		try {
			db.execSQL(BIKE_1_SQL);
			db.execSQL(BIKE_2_SQL);
			db.execSQL(REMINDER_1_SQL);
			db.execSQL(REMINDER_2_SQL);
			db.execSQL(REMINDER_3_SQL);
			db.execSQL(REMINDER_4_SQL);
			db.execSQL(REMINDER_5_SQL);
			db.execSQL(REMINDER_6_SQL);
			// Only this mark makes endTransaction commit. If the mark is skipped, every ALTER
			// above is rolled back.
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.d("MIGRATION", String.format("Error: %s", e.toString()));
			e.printStackTrace();
			// The open fails and rolls back the whole upgrade, so the version is not raised.
			throw e;
		} finally {
			db.endTransaction();
		}
	}
}
