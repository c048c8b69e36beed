/*
 * Drives a new maintenance record through the app's screens under Robolectric and checks the row
 * that lands in the store. signIn runs before each test and seeds a user, an auth token, one
 * visible bike and a mileage reading. The test taps the main screen's maintenance button, then
 * picks "Brakes" from the type list. It fills the detail screen and saves through its dialog.
 * findList digs the dialog's choice list out of its view tree so an item can be clicked.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.List;

import greenDao.Bike;
import greenDao.Maintenance;
import greenDao.MileageEntry;
import greenDao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MaintenanceTypeTest extends AppTest
{
	/**
	 * Bike seeded in signIn; the stored record's bike id is compared against it.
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
		// Gives the bike a mileage reading of 1200 mi dated now, so the main screen starts with a
		// bike that has a reading.
		FeedbackApplication.mileageEntryDao.insert(new MileageEntry(null, null, new Date(), 1200.0, "mi", false, false, false, mBike.getId()));
	}

	@Test
	public void maintenanceAddedThroughTypeAndDetail()
	{
		MainActivity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		lMain.findViewById(R.id.activity_main_maintenance_button).performClick();

		MaintenanceTypeActivity lTypes = Robolectric.buildActivity(MaintenanceTypeActivity.class, shadowOf(lMain).getNextStartedActivity()).setup().get();
		ListView lTypeList = lTypes.findViewById(R.id.activity_maintenance_type_list_view);
		// The row is found by its text rather than a fixed position, so the test survives a
		// reordered type list; if "Brakes" appears twice, the last match wins.
		int lBrakes = -1;
		for (int i = 0; i < lTypeList.getAdapter().getCount(); i++)
		{
			if ("Brakes".equals(lTypeList.getAdapter().getItem(i)))
			{
				lBrakes = i;
			}
		}
		shadowOf(lTypeList).performItemClick(lBrakes);
		Intent lDetailIntent = shadowOf(lTypes).getNextStartedActivity();
		// The tap must start the detail screen and pass the chosen type as the
		// "intent_maintenance_type" extra.
		assertEquals(MaintenanceDetailActivity.class.getName(), lDetailIntent.getComponent().getClassName());
		assertEquals("Brakes", lDetailIntent.getStringExtra("intent_maintenance_type"));

		// Selection 3 of the sub-type spinner is expected to be "Brake Pads" for the Brakes type,
		// as asserted below; a change to that list's order breaks this.
		MaintenanceDetailActivity lDetail = Robolectric.buildActivity(MaintenanceDetailActivity.class, lDetailIntent).setup().get();
		((Spinner) lDetail.findViewById(R.id.activity_maintenance_detail_sub_type_spinner)).setSelection(3);
		((TextView) lDetail.findViewById(R.id.activity_maintenance_detail_date_edit_text)).setText("3/7/2021");
		((TextView) lDetail.findViewById(R.id.activity_maintenance_detail_done_edit_text)).setText("New pads");
		// Save does not store at once; it opens a dialog whose choices are clicked next.
		lDetail.findViewById(R.id.activity_maintenance_detail_save_button).performClick();
		// "Save and return" in the dialog
		shadowOf(findList(ShadowDialog.getLatestDialog().getWindow().getDecorView())).performItemClick(1);

		List<Maintenance> lStored = FeedbackApplication.maintenanceDao.loadAll();
		assertEquals(1, lStored.size());
		assertEquals(mBike.getId(), lStored.get(0).getBikeId());
		assertEquals("Brakes", lStored.get(0).getType());
		assertEquals("Brake Pads", lStored.get(0).getSubType());
		assertEquals("New pads", lStored.get(0).getWhatWasDone());
		// A record created on the device is flagged as needing addition.
		assertTrue(lStored.get(0).getNeedsAddition());
		// "Save and return" must also close the detail screen.
		assertTrue(lDetail.isFinishing());
	}

	/**
	 * Depth-first search that returns the first ListView that has an adapter, or null if none is
	 * found. A view that is not a ViewGroup fails the loop condition at once and ends as a leaf.
	 */
	private static ListView findList(View view)
	{
		if (view instanceof ListView && ((ListView) view).getAdapter() != null)
		{
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			ListView lList = findList(((ViewGroup) view).getChildAt(i));
			if (lList != null)
			{
				return lList;
			}
		}
		return null;
	}
}
