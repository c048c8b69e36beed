/*
 * Checks that tapping a row in the filtered maintenance-records list opens the record shown in
 * that row, not the one at the same position before filtering. signIn seeds a user, an auth token,
 * a visible bike and a mileage reading. The test inserts two records, with the newer one first,
 * and opens the records screen from main. It types "wax" into the search field, waits for one row
 * and taps it. The started detail screen must carry the chain record's id, be in edit mode and
 * show that record's text.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

import greenDao.Bike;
import greenDao.Maintenance;
import greenDao.MileageEntry;
import greenDao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordsFilterTest extends AppTest
{
	/**
	 * Bike seeded in signIn; add() ties each record to it.
	 */
	private Bike mBike;

	@Before
	public void signIn()
	{
		User lUser = new User();
		FeedbackApplication.userDao.insert(lUser);
		FeedbackPreferences.getInstance().setAuthToken("token");
		FeedbackPreferences.getInstance().setUserId(lUser.getId());
		mBike = new Bike();
		mBike.setName("Roadie");
		mBike.setIsVisible(true);
		mBike.setUserId(lUser.getId());
		FeedbackApplication.bikeDao.insert(mBike);
		FeedbackApplication.mileageEntryDao.insert(new MileageEntry(null, null, new Date(), 1200.0, "mi", false, false, false, mBike.getId()));
	}

	@Test
	public void tapAfterFilterOpensTappedRecord() throws Exception
	{
		// Newest first, so the chain record is the list's second row until the filter runs
		Maintenance lBrakes = add(new Date(2000000000000L), "Brakes", "Brake Pads", "New pads");
		// A record may come from the server without a summary
		lBrakes.setSummary(null);
		// update() writes the null summary to the store, so the filter must cope with a record
		// that has none.
		lBrakes.update();
		Maintenance lChain = add(new Date(1000000000000L), "Drivetrain", "Chain", "Waxed");
		MainActivity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		lMain.findViewById(R.id.activity_main_records_button).performClick();

		MaintenanceRecordsActivity lRecords = Robolectric.buildActivity(MaintenanceRecordsActivity.class, shadowOf(lMain).getNextStartedActivity()).setup().get();
		ListView lList = lRecords.findViewById(R.id.activity_maintenance_records_list_view);
		// Both records are listed before filtering.
		assertEquals(2, lList.getAdapter().getCount());
		((TextView) lRecords.findViewById(R.id.activity_maintenance_records_search_view)).setText("wax");
		// The filter is not applied at once, so the test waits until the adapter's count drops to
		// one.
		awaitUntil(() -> lList.getAdapter().getCount() == 1);
		// Row 0 is now the chain record; before filtering it was the brakes record.
		shadowOf(lList).performItemClick(0);

		Intent lIntent = shadowOf(lRecords).getNextStartedActivity();
		// The id extra must be the chain record's; 0 is the default used if the extra is missing.
		assertEquals(lChain.getId().longValue(), lIntent.getLongExtra("intent_maintenance_id", 0));
		assertTrue(lIntent.getBooleanExtra("intent_edit_mode", false));
		MaintenanceDetailActivity lDetail = Robolectric.buildActivity(MaintenanceDetailActivity.class, lIntent).setup().get();
		// The detail screen loads the tapped record's "what was done" text.
		assertEquals("Waxed", ((TextView) lDetail.findViewById(R.id.activity_maintenance_detail_done_edit_text)).getText().toString());
	}

	/**
	 * Inserts a record for mBike with an empty string, three false flags and the given texts;
	 * insert fills in the id that the intent is checked against.
	 */
	private Maintenance add(Date date, String type, String subType, String done)
	{
		Maintenance lMaintenance = new Maintenance(null, null, date, type, subType, "", done, false, false, false, mBike.getId());
		FeedbackApplication.maintenanceDao.insert(lMaintenance);
		return lMaintenance;
	}
}
