/*
 * Lazily builds and caches one process-wide greenDAO session over the writable database named
 * greenDao. It opens through MigrationOpenHelper, so any pending schema upgrade runs on the first
 * access.
 */
package com.valrivan.app.model;

import android.database.sqlite.SQLiteDatabase;

import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.model.migration.MigrationOpenHelper;

import greenDao.DaoMaster;
import greenDao.DaoSession;

public class DaoUtils {

	private static DaoSession mDaoSession;

	public static DaoSession getSession() {

		if (mDaoSession == null) {
			initializeDao();
		}

		return mDaoSession;
	}

	private static void initializeDao() {
		MigrationOpenHelper helper  = new MigrationOpenHelper(FeedbackApplication.getAppContext(), "greenDao", null);
		// Opening the database writable is what makes the helper compare versions and run
		// onUpgrade before any DAO is used.
		SQLiteDatabase database = helper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(database);

		mDaoSession = daoMaster.newSession();
	}
}
