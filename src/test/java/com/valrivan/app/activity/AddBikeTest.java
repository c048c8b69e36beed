/*
 * Walks the add-bike flow end to end under Robolectric, from the empty main screen through the
 * name, details, purchase, fit and stats screens back to main. It then checks the stored Bike, its
 * single mileage entry and what main lists. A second test checks that a blank name stops the flow.
 * Each screen is built from the intent the previous one started, so data moves between screens as
 * the app moves it.
 */
package com.valrivan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import greenDao.Bike;
import greenDao.MileageEntry;
import greenDao.User;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddBikeTest extends AppTest
{
	/**
	 * Inserted in signIn; the bike made by the flow is expected to carry this user's generated id.
	 */
	private User user;

	@Before
	public void signIn()
	{
		// insert assigns the user its id, which setUserId then stores, so the insert has to come
		// first.
		user = new User();
		user.setEmail("rider@example.com");
		FeedbackApplication.userDao.insert(user);
		FeedbackPreferences.getInstance().setAuthToken("token");
		FeedbackPreferences.getInstance().setUserId(user.getId());
	}

	@Test
	public void addsBikeThroughTheFiveScreensAndMainShowsIt()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.activity_main_no_bikes_layout).getVisibility());
		main.findViewById(R.id.fragment_my_bikes_add_bike_button).performClick();
		// Main opens the name screen for a result, so the intent comes from the for-result record,
		// not from getNextStartedActivity.
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BikeNameActivity.class.getName(), forResult.intent.getComponent().getClassName());

		BikeNameActivity name = Robolectric.buildActivity(BikeNameActivity.class, forResult.intent).setup().get();
		// The surrounding spaces check that the stored name is trimmed to "Commuter".
		type(name, R.id.activity_bike_name_edit_text, " Commuter ");
		BikeDetailsActivity details = next(name, R.id.activity_bike_name_next_button, BikeDetailsActivity.class);
		type(details, R.id.activity_bike_details_year, "2020");
		type(details, R.id.activity_bike_details_brand, "Brand");
		type(details, R.id.activity_bike_details_serial_number, "SN1");
		BikePurchaseDetailsActivity purchase = next(details, R.id.activity_bike_details_next_button, BikePurchaseDetailsActivity.class);
		type(purchase, R.id.activity_bike_purchase_details_date_text, "3/15/2020");
		type(purchase, R.id.activity_bike_purchase_details_price, "1200");
		BikeFitSpecsActivity fit = next(purchase, R.id.activity_bike_purchase_details_next_button, BikeFitSpecsActivity.class);
		type(fit, R.id.activity_bike_fit_specs_saddle_height, "72");
		BikeStatsActivity stats = next(fit, R.id.activity_bike_fit_specs_next_button, BikeStatsActivity.class);
		type(stats, R.id.activity_bike_stats_mileage, "150");
		type(stats, R.id.activity_bike_stats_weight, "9");
		// The last screen returns to main, and the main built from that intent is the one checked
		// below.
		MainActivity mainAgain = next(stats, R.id.activity_bike_stats_next_button, MainActivity.class);

		List<Bike> bikes = BikeHelper.getInstance().activeBikesForUser();
		assertEquals(1, bikes.size());
		Bike bike = bikes.get(0);
		assertEquals("Commuter", bike.getName());
		assertTrue(bike.getIsVisible());
		assertNotNull(bike.getDateAdded());
		assertEquals(user.getId(), bike.getUserId());
		assertEquals(Integer.valueOf(2020), bike.getYear());
		assertEquals("Brand", bike.getBrand());
		assertNotNull(bike.getDatePurchased());
		// Numeric fields are compared with a 0.001 tolerance, as the double overload of
		// assertEquals requires.
		assertEquals(1200, bike.getPurchasePrice(), 0.001);
		assertEquals(72, bike.getSaddleHeight(), 0.001);
		assertEquals(9, bike.getWeight(), 0.001);
		// The mileage typed on the stats screen becomes one MileageEntry. With no unit chosen, it
		// takes the mile unit string.
		List<MileageEntry> mileage = bike.getMileageEntries();
		assertEquals(1, mileage.size());
		assertEquals(150, mileage.get(0).getMileage(), 0.001);
		assertEquals(main.getString(R.string.mileage_unit_mile), mileage.get(0).getMileageUnit());

		assertEquals(View.VISIBLE, mainAgain.findViewById(R.id.activity_main_bikes_layout).getVisibility());
		assertEquals(1, ((ViewPager) mainAgain.findViewById(R.id.activity_main_pager)).getAdapter().getCount());
		ListView myBikes = mainAgain.findViewById(R.id.activity_main_bikes_container_list_view);
		assertEquals("Commuter", ((Bike) myBikes.getAdapter().getItem(0)).getName());
	}

	@Test
	public void emptyBikeNameShowsErrorAndStays()
	{
		// This test builds the name screen directly without going through main, so it seeds the
		// stash bike that the screen edits.
		FeedbackApplication.setStashBike(new Bike());
		BikeNameActivity name = Robolectric.buildActivity(BikeNameActivity.class).setup().get();
		// Whitespace alone counts as empty: the error shows, no screen starts, and the stashed
		// bike keeps a null name.
		type(name, R.id.activity_bike_name_edit_text, "  ");
		name.findViewById(R.id.activity_bike_name_next_button).performClick();

		TextView error = name.findViewById(R.id.activity_bike_name_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(name.getString(R.string.validation_bike_name_required), error.getText().toString());
		assertNull(shadowOf(name).getNextStartedActivity());
		assertNull(FeedbackApplication.getStashBike().getName());
	}

	private static void type(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Clicks the button and starts the screen it opens, which must be of the given class. */
	private static <T extends Activity> T next(Activity activity, int buttonId, Class<T> type)
	{
		activity.findViewById(buttonId).performClick();
		idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The click must have started an activity of exactly the given class, or the assert fails
		// before a wrong screen is returned.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup runs the new screen through create, start and resume with the intent it was
		// launched with.
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
