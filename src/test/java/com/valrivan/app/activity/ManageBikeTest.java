/*
 * Checks bike management end to end: two visible bikes are seeded and the manage screen is opened
 * from the main screen's menu for a result. Alpha is hidden, then its menu is reopened to see the
 * show option. Beta is deleted and confirmed. Pressing back hands the result to the main screen,
 * which must show its no-bikes layout. bike() inserts a visible bike, and choices() reads the list
 * from whatever dialog was shown last.
 */
package com.valrivan.app.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import greenDao.Bike;
import greenDao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ManageBikeTest extends AppTest
{
	@Test
	public void hidesAndDeletesBikesAndMainRebuilds()
	{
		User user = new User();
		FeedbackApplication.userDao.insert(user);
		FeedbackPreferences.getInstance().setAuthToken("token");
		FeedbackPreferences.getInstance().setUserId(user.getId());
		Bike alpha = bike(user, "Alpha");
		Bike beta = bike(user, "Beta");
		// Alpha starts as the current bike, so hiding it must move "current" to Beta.
		FeedbackApplication.setCurrentBike(alpha);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = main.findViewById(R.id.activity_main_pager);
		// One pager page for each visible bike.
		assertEquals(2, pager.getAdapter().getCount());
		shadowOf(main).clickMenuItem(R.id.menu_main_manage_bikes);
		// Captured as a for-result start so that receiveResult can later hand the manage screen's
		// result back to main with the same intent.
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		ManageBikeActivity manage = Robolectric.buildActivity(ManageBikeActivity.class, forResult.intent).setup().get();
		ListView list = manage.findViewById(R.id.activity_manage_bike_list_view);
		assertEquals(2, list.getAdapter().getCount());

		// Alpha: hide it from the main screen; it stays listed here and stops being current.
		list.performItemClick(null, 0, 0);
		ListView choices = choices();
		assertEquals(manage.getString(R.string.alert_dialog_hide_bike), choices.getAdapter().getItem(0));
		choices.performItemClick(null, 0, 0);
		assertFalse(FeedbackApplication.bikeDao.load(alpha.getId()).getIsVisible());
		assertEquals(beta.getId(), FeedbackApplication.getCurrentBike().getId());
		assertEquals(2, list.getAdapter().getCount());

		// Hidden now, so the same choice offers to show it again.
		list.performItemClick(null, 0, 0);
		assertEquals(manage.getString(R.string.alert_dialog_show_bike), choices().getAdapter().getItem(0));
		// Picks the third choice instead of "show", so Alpha stays hidden; the final count of zero
		// active bikes relies on that.
		choices().performItemClick(null, 2, 2);

		// Beta: delete, then confirm; it leaves the list, flagged (or gone once the server agrees).
		list.performItemClick(null, 1, 1);
		// Second choice deletes; the next dialog asks to confirm, and its first choice confirms.
		choices().performItemClick(null, 1, 1);
		choices().performItemClick(null, 0, 0);
		// The store is read only after idle(), so work queued by the delete has run.
		idle();
		Bike deleted = FeedbackApplication.bikeDao.load(beta.getId());
		// Either outcome passes: the row is removed, or it is kept but flagged for deletion.
		assertTrue(deleted == null || deleted.getNeedsDelete());
		// Only Alpha, still hidden, remains listed.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Alpha", ((Bike) list.getAdapter().getItem(0)).getName());

		manage.onBackPressed();
		assertTrue(manage.isFinishing());
		// Backing out returns RESULT_OK, which tells main to rebuild.
		assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
		shadowOf(main).receiveResult(forResult.intent, shadowOf(manage).getResultCode(), null);
		// Zero active bikes, because Alpha is hidden and Beta is deleted.
		assertEquals(0, BikeHelper.getInstance().activeBikesForUser().size());
		assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_no_bikes_layout).getVisibility());
	}

	/**
	 * Inserts a visible bike for the user; insert assigns the id the test later loads by.
	 */
	private static Bike bike(User user, String name)
	{
		Bike bike = new Bike();
		bike.setName(name);
		bike.setUserId(user.getId());
		bike.setIsVisible(true);
		FeedbackApplication.bikeDao.insert(bike);
		return bike;
	}

	/** The choices of the FeedbackListAlertDialog shown last: its mListView, the dialog's custom view. */
	private static ListView choices()
	{
		// Takes the first child of the dialog's custom container as its choice list.
		ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(R.id.custom);
		return (ListView) custom.getChildAt(0);
	}
}
