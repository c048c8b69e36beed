/*
 * Base for one schema step that alters an already open SQLite database.
 */
package com.valrivan.app.model.migration;

import android.database.sqlite.SQLiteDatabase;

public abstract class AbstractMigrationHelper {

	abstract void executeMigration(SQLiteDatabase db);
}
