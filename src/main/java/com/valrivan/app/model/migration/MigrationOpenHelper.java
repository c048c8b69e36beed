/*
 * greenDAO open helper that upgrades the schema through chained migration steps. Each step runs
 * when the stored version is at or below its starting version, in ascending order. For example, a
 * version 1 database runs all three steps in one open.
 */
package com.valrivan.app.model.migration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import greenDao.DaoMaster;

import java.util.Locale;

public class MigrationOpenHelper extends DaoMaster.OpenHelper {

	public MigrationOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
		super(context, name, factory);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d("MIGRATION", String.format(Locale.getDefault(), "Old Version: %d New Version %d", oldVersion, newVersion));

		// An equal or lower new version changes nothing here.
		if (newVersion > oldVersion) {
			Log.d("MIGRATION", String.format(Locale.getDefault(), "Migrating Database From %d to %d", oldVersion, newVersion));

			// Each step has its own transaction. A failed step throws, so no later step runs and the
			// next open tries the upgrade again.
			if (oldVersion <= 1) {
				Log.d("MIGRATION", "Migrating Database From 1 to 2");
				new Migration1to2().executeMigration(db);
			}

			if (oldVersion <= 2) {
				Log.d("MIGRATION", "Migrating Database From 2 to 3");
				new Migration2to3().executeMigration(db);
			}

			// This step also runs for versions 1 and 2, directly after the 2 to 3 step. That is
			// why it checks for existing columns before adding them.
			if (oldVersion <= 3) {
				Log.d("MIGRATION", "Migrating Database From 3 to 4");
				new Migration3to4().executeMigration(db);
			}
		}
	}
}
