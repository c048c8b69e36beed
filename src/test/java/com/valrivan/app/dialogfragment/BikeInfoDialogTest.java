/*
 * Checks each section of the bike info dialog: a tap opens its edit screen in edit mode, and after
 * saving the dialog shows the new value. The test seeds a user and a bike, opens main and taps the
 * bike card to show the dialog, found by its fragment tag. For each section, openSection starts
 * the screen while main is paused. save() submits it, hands RESULT_OK back to main and resumes it.
 * The final reads go through a session with no identity scope, so they see the stored rows.
 */
package com.valrivan.app.dialogfragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.activity.BikeDetailsActivity;
import com.valrivan.app.activity.BikeFitSpecsActivity;
import com.valrivan.app.activity.BikeNameActivity;
import com.valrivan.app.activity.BikePurchaseDetailsActivity;
import com.valrivan.app.activity.BikeStatsActivity;
import com.valrivan.app.activity.MainActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import greenDao.Bike;
import greenDao.DaoMaster;
import greenDao.DaoSession;
import greenDao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BikeInfoDialogTest extends AppTest
{
	/**
	 * Controller kept so main can be paused and resumed around each edit screen.
	 */
	private ActivityController<MainActivity> mMain;
	private BikeInfoDialogFragment mDialog;
	/**
	 * Intent of the last opened section; save() delivers the result against it.
	 */
	private Intent mSectionIntent;

	@Test
	public void sectionsOpenTheirEditScreensAndShowTheSavedValues()
	{
		User user = new User(null, 7L, "Ann", "Rider", "ann@example.com", true, true);
		FeedbackApplication.userDao.insert(user);
		FeedbackPreferences.getInstance().setUserId(user.getId());
		FeedbackPreferences.getInstance().setAuthToken("token");
		Bike bike = new Bike();
		bike.setName("Roadie");
		bike.setIsVisible(true);
		bike.setUserId(user.getId());
		FeedbackApplication.bikeDao.insert(bike);

		mMain = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// Tapping the bike card shows the info dialog under
		// MainActivity.BIKE_INFO_DIALOG_FRAGMENT_TAG.
		mMain.get().findViewById(R.id.viewpager_bike_layout_container).performClick();
		idle();
		mDialog = (BikeInfoDialogFragment) mMain.get().getSupportFragmentManager()
				.findFragmentByTag(MainActivity.BIKE_INFO_DIALOG_FRAGMENT_TAG);
		assertEquals("Roadie", text(R.id.dialog_fragment_bike_info_name));
		// An unset brand is shown as "--".
		assertEquals("--", text(R.id.dialog_fragment_bike_info_brand));

		Activity screen = openSection(R.id.dialog_fragment_bike_info_name_container, BikeNameActivity.class);
		type(screen, R.id.activity_bike_name_edit_text, "Gravel King");
		save(screen, R.id.activity_bike_name_next_button);
		assertEquals("Gravel King", text(R.id.dialog_fragment_bike_info_name));

		screen = openSection(R.id.dialog_fragment_bike_info_details_container, BikeDetailsActivity.class);
		type(screen, R.id.activity_bike_details_brand, "Acme");
		save(screen, R.id.activity_bike_details_next_button);
		assertEquals("Acme", text(R.id.dialog_fragment_bike_info_brand));

		screen = openSection(R.id.dialog_fragment_bike_info_purchase_container, BikePurchaseDetailsActivity.class);
		type(screen, R.id.activity_bike_purchase_details_date_text, "3/15/2020");
		save(screen, R.id.activity_bike_purchase_details_next_button);
		// Only the year of the purchase date is shown.
		assertEquals("2020", text(R.id.dialog_fragment_bike_info_purchase_year));

		screen = openSection(R.id.dialog_fragment_bike_info_fit_specs_container, BikeFitSpecsActivity.class);
		type(screen, R.id.activity_bike_fit_specs_saddle_height, "72.5");
		save(screen, R.id.activity_bike_fit_specs_next_button);
		// Saddle height is shown with a "cm" suffix.
		assertEquals("72.5 cm", text(R.id.dialog_fragment_bike_info_saddle_height));

		screen = openSection(R.id.dialog_fragment_bike_info_stats_container, BikeStatsActivity.class);
		type(screen, R.id.activity_bike_stats_weight, "9.5");
		type(screen, R.id.activity_bike_stats_mileage, "1234.56");
		save(screen, R.id.activity_bike_stats_next_button);
		assertEquals("9.5 lb", text(R.id.dialog_fragment_bike_info_weight));
		// The mileage is shown to one decimal place, so 1234.56 shows as 1234.6.
		assertEquals("1234.6 mi", text(R.id.dialog_fragment_bike_info_current_miles));
		// The mileage field, shown rounded and left as it is, adds no entry.
		screen = openSection(R.id.dialog_fragment_bike_info_stats_container, BikeStatsActivity.class);
		type(screen, R.id.activity_bike_stats_weight, "9.8");
		save(screen, R.id.activity_bike_stats_next_button);

		// Read back past the DAO's identity scope, which holds the edited objects themselves.
		DaoSession fresh = new DaoMaster(FeedbackApplication.daoSession.getDatabase()).newSession(IdentityScopeType.None);
		Bike stored = fresh.getBikeDao().load(bike.getId());
		assertEquals("Gravel King", stored.getName());
		assertEquals("Acme", stored.getBrand());
		assertEquals(72.5, stored.getSaddleHeight(), 0.001);
		assertEquals(9.8, stored.getWeight(), 0.001);
		// One entry only: the second save left the rounded mileage unchanged, and the stored value
		// keeps full precision.
		assertEquals(1, stored.getMileageEntries().size());
		assertEquals(1234.56, stored.getMileageEntries().get(0).getMileage(), 0.001);
	}

	/** Taps a section of the dialog and starts the edit screen it asks for, as Android would. */
	private Activity openSection(int containerId, Class<? extends Activity> screen)
	{
		// The tapped section must start the expected screen with the edit-mode extra; main is
		// paused as it would be when the screen covers it.
		mDialog.getView().findViewById(containerId).performClick();
		mSectionIntent = shadowOf(mMain.get()).getNextStartedActivity();
		assertEquals(screen.getName(), mSectionIntent.getComponent().getClassName());
		assertTrue(mSectionIntent.getBooleanExtra(mMain.get().getString(R.string.intent_edit_mode), false));
		mMain.pause();
		return Robolectric.buildActivity(screen, mSectionIntent).setup().get();
	}

	/** Saves the edit screen and hands its result back to the dialog, then resumes the main screen. */
	private void save(Activity screen, int buttonId)
	{
		screen.findViewById(buttonId).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(mMain.get()).receiveResult(mSectionIntent, Activity.RESULT_OK, null);
		// Main is resumed only after the result is delivered, so the dialog shows the saved
		// values.
		mMain.resume();
		idle();
	}

	private static void type(Activity screen, int id, String text)
	{
		((EditText) screen.findViewById(id)).setText(text);
	}

	private String text(int id)
	{
		// Reads a text view from the dialog's own view, not from the activity.
		return ((TextView) mDialog.getView().findViewById(id)).getText().toString();
	}
}
