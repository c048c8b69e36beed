/*
 * Schema step from version 2 to 3. It adds PUSH_NOTIFICATION with default 1 and EMAIL_NOTIFICATION
 * with default 0 to USER, so existing users get push on and email off.
 */
package com.valrivan.app.model.migration;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Migration2to3 extends AbstractMigrationHelper {

	private static String USER_1_SQL = "ALTER TABLE 'USER' ADD COLUMN 'PUSH_NOTIFICATION' INTEGER NOT NULL DEFAULT 1;";
	private static String USER_2_SQL = "ALTER TABLE 'USER' ADD COLUMN 'EMAIL_NOTIFICATION' INTEGER NOT NULL DEFAULT 0;";

	@Override
	public void executeMigration(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// Adding a column that already exists throws, and that aborts the whole upgrade.
			db.execSQL(USER_1_SQL);
			db.execSQL(USER_2_SQL);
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
