package com.valrivan.app.model.migration;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Migration3to4 extends AbstractMigrationHelper {

	private static String USER_1_SQL = "ALTER TABLE 'USER' ADD COLUMN 'PUSH_NOTIFICATION' INTEGER NOT NULL DEFAULT 1;";
	private static String USER_2_SQL = "ALTER TABLE 'USER' ADD COLUMN 'EMAIL_NOTIFICATION' INTEGER NOT NULL DEFAULT 0;";

	@Override
	public void executeMigration(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// Example: when upgrading from version 2, the 2 to 3 step has just added both columns,
			// so this check returns true and no ALTER runs. Without the check, the duplicate
			// column would throw.
			if (!containsFields(db)) {
				db.execSQL(USER_1_SQL);
				db.execSQL(USER_2_SQL);
			}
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

	private boolean containsFields(final SQLiteDatabase db) {
		Cursor cursor = null;
		boolean containsFields = false;
		Log.d("MIGRATION", "USER table column name check");

		try {
			List<String> usersColumns = new ArrayList<>();
			cursor = db.rawQuery("PRAGMA table_info('USER')", null);
			String columnName;
			while (cursor.moveToNext()) {
				// Column 1 of a table_info row holds the column name
				columnName = cursor.getString(1);
				if (!TextUtils.isEmpty(columnName)) {
					usersColumns.add(columnName);
					Log.d("MIGRATION", String.format("Column Name: %s", columnName));
				}
			}

			// Either name alone counts as a match, so a table holding only one of the two columns
			// also skips both ALTERs.
			if (usersColumns.contains("PUSH_NOTIFICATION") || usersColumns.contains("EMAIL_NOTIFICATION")) {
				containsFields = true;
			}
		} catch (Exception e) {
			Log.d("MIGRATION", String.format("Error: %s", e.toString()));
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		Log.d("MIGRATION", "USER table " + ((containsFields) ? "CONTAINS" : "DOES NOT CONTAIN") + " columns");
		Log.d("MIGRATION", ((containsFields) ? "NO " : "") + "Migration needed.");

		return containsFields;
	}
}
