package com.valrivan.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Date;

import greenDao.Bike;
import greenDao.Maintenance;
import greenDao.MileageEntry;
import greenDao.Reminder;
import greenDao.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the main screen under Robolectric with a signed-in user and one visible bike. The bike has
 * a 1200 mi mileage entry and two reminders, one plain and one recurring every 500 mi. The cases
 * cover the sliding bikes and reminders panels, label fit on a narrow screen, ticking reminders
 * off, opening a reminder, recycled bike rows, and the feedback, about and logout menu items.
 * click advances the main looper so panel animations finish, and stored clears the session so
 * checks see the database instead of cached objects.
 */
public class MainActivityTest extends AppTest
{
	/**
	 * Seeded in signIn. The tests expect mPlain in the first reminder row and mRecurring in the
	 * second.
	 */
	private Reminder mPlain, mRecurring;

	@Before
	public void signIn()
	{
		User lUser = new User();
		FeedbackApplication.userDao.insert(lUser);
		FeedbackPreferences.getInstance().setAuthToken("token");
		FeedbackPreferences.getInstance().setUserId(lUser.getId());

		Bike lBike = new Bike();
		lBike.setName("Commuter");
		lBike.setIsVisible(true);
		lBike.setDateAdded(new Date());
		lBike.setUserId(lUser.getId());
		FeedbackApplication.bikeDao.insert(lBike);

		MileageEntry lEntry = new MileageEntry();
		lEntry.setDateEntered(new Date());
		lEntry.setMileage(1200.0);
		lEntry.setMileageUnit("mi");
		lEntry.setBikeId(lBike.getId());
		FeedbackApplication.mileageEntryDao.insert(lEntry);

		// Both dates fall one or two seconds after the epoch, far in the past.
		mPlain = reminder("Chain", lBike, new Date(2000));
		mRecurring = reminder("Tires", lBike, new Date(1000));
		// The recurring settings are set after insert, so update() writes them. Interval 500 with
		// last mileage 0 gives the "Every 500 mi" text checked below.
		mRecurring.setIsRecurring(true);
		mRecurring.setRecurrenceInterval(500);
		mRecurring.setLastRecurrenceMileage(0);
		mRecurring.update();
	}

	@Test
	public void panelsListBikesAndRemindersOneAtATime()
	{
		MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View lBikes = lActivity.findViewById(R.id.activity_main_bikes_container);
		View lReminders = lActivity.findViewById(R.id.activity_main_reminders_container);
		// Both panels start collapsed at zero height. A panel counts as open once its height is
		// positive after the animation time that click allows.
		assertEquals(0, lBikes.getHeight());
		assertEquals(0, lReminders.getHeight());

		click(lActivity, R.id.activity_main_my_bikes_button);
		assertTrue(lBikes.getHeight() > 0);
		assertTrue(lActivity.findViewById(R.id.activity_main_my_bikes_button).isSelected());
		ListView lBikeList = lActivity.findViewById(R.id.activity_main_bikes_container_list_view);
		// getChildCount counts laid-out rows, which here are all the rows, since the panel is open
		// and the list is short.
		assertEquals(1, lBikeList.getChildCount());
		assertEquals("Commuter", text(lBikeList.getChildAt(0), R.id.list_item_my_bikes_name));
		// Mileage shows as the double value followed by the unit, so 1200.0 and mi give "1200.0
		// mi".
		assertEquals("1200.0 mi", text(lBikeList.getChildAt(0), R.id.list_item_my_bikes_current_mileage));

		// Opening reminders closes the bikes panel.
		click(lActivity, R.id.activity_main_reminders_button);
		assertEquals(0, lBikes.getHeight());
		assertTrue(lReminders.getHeight() > 0);
		ListView lReminderList = lActivity.findViewById(R.id.activity_main_reminders_container_list_view);
		assertEquals(2, lReminderList.getChildCount());
		assertEquals("Chain - Commuter", text(lReminderList.getChildAt(0), R.id.list_item_reminders_reminder_name));
		assertEquals("Every 500 mi", text(lReminderList.getChildAt(1), R.id.list_item_reminders_recurring_maintenance_interval));

		// Each panel's close button collapses it, and closing the bikes panel also clears the
		// bikes button's selected state.
		click(lActivity, R.id.activity_main_reminders_container_close_reminder_button);
		assertEquals(0, lReminders.getHeight());
		click(lActivity, R.id.activity_main_my_bikes_button);
		click(lActivity, R.id.activity_main_reminders_container_close_bike_button);
		assertEquals(0, lBikes.getHeight());
		assertFalse(lActivity.findViewById(R.id.activity_main_my_bikes_button).isSelected());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w320dp-h569dp-xhdpi")
	public void buttonLabelsFitOnOneLineOnANarrowPhone()
	{
		MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Native graphics and a 320 dp wide screen make text measurement real, so getLineCount
		// reflects how these labels wrap.
		for (int lId : new int[]{R.id.activity_main_components_button, R.id.activity_main_maintenance_button, R.id.activity_main_records_button})
		{
			assertEquals(1, ((TextView) lActivity.findViewById(lId)).getLineCount());
		}
	}

	@Test
	public void tickingRemindersOffSavesThem()
	{
		MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(lActivity, R.id.activity_main_reminders_button);
		ListView lList = lActivity.findViewById(R.id.activity_main_reminders_container_list_view);

		// Ticking the plain reminder stores it as completed right away; stored re-reads it from
		// the database.
		lList.getChildAt(0).findViewById(R.id.list_item_reminders_checkbox).performClick();
		assertTrue(stored(mPlain).getIsCompleted());

		// "This reminder" moves the recurrence on by one interval and keeps the reminder open.
		chooseInRecurringDialog(lList, 0);
		// The next point shown is the last mileage plus the interval: 501 + 500 gives "At 1001 mi"
		// below.
		assertEquals(Integer.valueOf(501), stored(mRecurring).getLastRecurrenceMileage());
		assertFalse(stored(mRecurring).getIsCompleted());
		assertEquals("At 1001 mi", text(lList.getChildAt(1), R.id.list_item_reminders_recurring_next_interval));

		// "All reminders" completes it; it leaves the list along with the ticked plain one.
		chooseInRecurringDialog(lList, 1);
		assertTrue(stored(mRecurring).getIsCompleted());
		// Both completed reminders are gone, which leaves the adapter empty.
		assertEquals(0, lList.getAdapter().getCount());
	}

	@Test
	public void tappingAReminderBelowATickedOneOpensIt()
	{
		MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(lActivity, R.id.activity_main_reminders_button);
		ListView lList = lActivity.findViewById(R.id.activity_main_reminders_container_list_view);
		lList.getChildAt(0).findViewById(R.id.list_item_reminders_checkbox).performClick();

		// The tap collapses the panel, which drops the ticked reminder above the tapped one.
		shadowOf(lList).performItemClick(1);
		Intent lEdit = shadowOf(lActivity).getNextStartedActivity();
		// The extra must hold the recurring reminder's id even though the list shrank under the
		// tapped position.
		assertEquals(mRecurring.getId().longValue(), lEdit.getLongExtra("intent_reminder_id", 0));
	}

	@Test
	public void recycledBikeRowShowsItsOwnPhotoAndAnUndatedRecordAsNever()
	{
		Bike lCommuter = FeedbackApplication.bikeDao.loadAll().get(0);
		// A maintenance record with no date on the Commuter bike; that bike's row is expected to
		// show "Never".
		FeedbackApplication.maintenanceDao.insert(new Maintenance(null, null, null, "Drivetrain", "Chain", "", "Waxed", false, false, false, lCommuter.getId()));
		Bike lPhotographed = new Bike();
		lPhotographed.setName("Gravel");
		lPhotographed.setIsVisible(true);
		lPhotographed.setUserId(lCommuter.getUserId());
		ByteArrayOutputStream lPng = new ByteArrayOutputStream();
		// A real 4 by 4 PNG gives the second bike thumbnail bytes, so only Gravel has a photo.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, lPng);
		lPhotographed.setPhotoThumbData(lPng.toByteArray());
		FeedbackApplication.bikeDao.insert(lPhotographed);

		MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(lActivity, R.id.activity_main_my_bikes_button);
		ListView lBikeList = lActivity.findViewById(R.id.activity_main_bikes_container_list_view);
		// The test does not fix adapter order, so it finds Gravel's row by comparing the first
		// item with the Commuter entity.
		int lGravel = lBikeList.getAdapter().getItem(0) == lCommuter ? 1 : 0;
		View lRow = lBikeList.getAdapter().getView(lGravel, null, lBikeList);
		assertNotNull(((ImageView) lRow.findViewById(R.id.list_item_my_bikes_image)).getDrawable());

		// The photographed row's view is reused as convertView for Commuter, which must drop the
		// image and show its own name and "Never".
		lRow = lBikeList.getAdapter().getView(1 - lGravel, lRow, lBikeList);
		assertEquals("Commuter", text(lRow, R.id.list_item_my_bikes_name));
		assertNull(((ImageView) lRow.findViewById(R.id.list_item_my_bikes_image)).getDrawable());
		assertEquals("Never", text(lRow, R.id.list_item_my_bikes_date));
	}

	@Test
	public void feedbackItemOffersAMail()
	{
		MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(lActivity).clickMenuItem(R.id.menu_main_send_us_feedback);

		Intent lChooser = shadowOf(lActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, lChooser.getAction());
		// The feedback item wraps a send intent in a chooser, and the inner intent is read back
		// from EXTRA_INTENT.
		Intent lMail = lChooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, lMail.getAction());
		// message/rfc822 is the MIME type of an e-mail message, which mail apps handle.
		assertEquals("message/rfc822", lMail.getType());
		assertArrayEquals(new String[]{lActivity.getString(R.string.email_default_recipient)}, lMail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(lActivity.getString(R.string.email_default_subject), lMail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aboutItemOpensAboutWhoseButtonOpensTheWebsite()
	{
		MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(lActivity).clickMenuItem(R.id.menu_main_about_feedback);
		Intent lAboutIntent = shadowOf(lActivity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), lAboutIntent.getComponent().getClassName());

		AboutActivity lAbout = Robolectric.buildActivity(AboutActivity.class, lAboutIntent).setup().get();
		// The statement is read through the decor view because the text helper takes a View
		// parent.
		assertEquals(lAbout.getString(R.string.activity_about_screen_text), text(lAbout.getWindow().getDecorView(), R.id.activity_about_statement));
		lAbout.findViewById(R.id.activity_about_website_button).performClick();
		Intent lView = shadowOf(lAbout).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, lView.getAction());
		assertEquals(Uri.parse(lAbout.getString(R.string.app_website)), lView.getData());
	}

	@Test
	public void logoutClearsTheSessionAndGoesToWelcome()
	{
		MainActivity lActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(lActivity).clickMenuItem(R.id.menu_main_logout);

		assertEquals(WelcomeActivity.class.getName(), shadowOf(lActivity).getNextStartedActivity().getComponent().getClassName());
		// Logout finishes main, clears the auth token to null and resets the stored user id to 0.
		assertTrue(lActivity.isFinishing());
		assertNull(FeedbackPreferences.getInstance().getAuthToken());
		assertEquals(0, FeedbackPreferences.getInstance().getUserId());
	}

	/**
	 * Inserts a minimal reminder for the bike. The DAO sets its id, which the tests later use to
	 * reload it.
	 */
	private static Reminder reminder(String name, Bike bike, Date date)
	{
		Reminder lReminder = new Reminder();
		lReminder.setName(name);
		lReminder.setDateOfReminder(date);
		lReminder.setBikeId(bike.getId());
		FeedbackApplication.reminderDao.insert(lReminder);
		return lReminder;
	}

	/** Reads the reminder's row afresh from the database, past greenDAO's entity cache. */
	private static Reminder stored(Reminder reminder)
	{
		// Without this clear, load would hand back the cached object the activity changed, and the
		// checks would pass even if nothing was saved.
		FeedbackApplication.daoSession.clear();
		return FeedbackApplication.reminderDao.load(reminder.getId());
	}

	/** Clicks a view and lets its panel animation run. */
	private static void click(MainActivity activity, int id)
	{
		activity.findViewById(id).performClick();
		// The tests allow 500 ms of main-looper time for a panel animation to finish before
		// heights are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Ticks the recurring reminder (second row) and picks an item of the dialog it shows. */
	private static void chooseInRecurringDialog(ListView list, int position)
	{
		// The second row is taken to be the recurring reminder; its recurring checkbox opens a
		// list dialog.
		list.getChildAt(1).findViewById(R.id.list_item_reminders_recurring_checkbox).performClick();
		idle();
		Dialog lDialog = ShadowDialog.getLatestDialog();
		// The dialog's items are the first child of appcompat's custom panel.
		ListView lItems = (ListView) ((ViewGroup) lDialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
		lItems.performItemClick(lItems.getChildAt(position), position, position);
		idle();
		// Picking an item must dismiss the dialog.
		assertFalse(lDialog.isShowing());
	}
}
