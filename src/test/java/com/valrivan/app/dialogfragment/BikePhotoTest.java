/*
 * Drives MainActivity's bike info dialog under Robolectric to check how a photo picked from the
 * library is stored on the bike. The @Before method stores a user and one visible bike, makes that
 * user current, launches Main and taps the bike page so the info dialog is showing. Each test then
 * writes a file into the app's files directory and feeds its Uri back through pickFromLibrary as
 * the result of the ACTION_GET_CONTENT request. Assertions then read the bike's stored row through
 * the DAO.
 */
package com.valrivan.app.dialogfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.activity.MainActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import greenDao.Bike;
import greenDao.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Bike info dialog (tap a bike page on Main): "Update photo", "Choose from library", and the
 * picked image comes back as the result of request 2.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BikePhotoTest extends AppTest
{
	/**
	 * The bike inserted in setup; the tests use only its id to load the stored row again.
	 */
	private Bike mBike;
	private MainActivity mActivity;

	@Before
	public void showBikeInfo()
	{
		// The user is inserted first so that its generated id can go into preferences as the
		// current user and into the bike's user id.
		User lUser = new User(null, 7L, "Ann", "Rider", "ann@example.com", true, true);
		FeedbackApplication.userDao.insert(lUser);
		FeedbackPreferences.getInstance().setUserId(lUser.getId());
		mBike = new Bike();
		mBike.setName("Commuter");
		mBike.setUserId(lUser.getId());
		mBike.setIsVisible(true);
		mBike.setDateAdded(new Date());
		FeedbackApplication.bikeDao.insert(mBike);

		// setup() takes the activity through create, start and resume so the bike pager exists;
		// the click opens the info dialog fragment, and idle() lets that fragment transaction run
		// before the tests look it up.
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mActivity.findViewById(R.id.viewpager_bike_layout_container).performClick();
		idle();
	}

	@Test
	public void pickedPhotoIsStoredWithThumbnail() throws Exception
	{
		// A solid 400x300 image saved as PNG, which is lossless, so the stored photo should decode
		// back to the same width.
		Bitmap lBitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		lBitmap.eraseColor(0xff3366cc);
		File lFile = new File(mActivity.getFilesDir(), "bike.png");
		try (FileOutputStream lOut = new FileOutputStream(lFile))
		{
			lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
		}

		pickFromLibrary(Uri.fromFile(lFile));

		// clear() empties the session's entity cache, so load() reads the row from the database
		// instead of handing back the mBike object already in memory.
		FeedbackApplication.daoSession.clear();
		Bike lStored = FeedbackApplication.bikeDao.load(mBike.getId());
		assertTrue(lStored.getNeedsPhotoUpload());
		Bitmap lPhoto = BitmapFactory.decodeByteArray(lStored.getPhotoData(), 0, lStored.getPhotoData().length);
		Bitmap lThumb = BitmapFactory.decodeByteArray(lStored.getPhotoThumbData(), 0, lStored.getPhotoThumbData().length);
		assertEquals(400, lPhoto.getWidth());
		// The thumbnail is 200x150: both sides of 400x300 halved, so the 4:3 shape is kept.
		assertEquals(200, lThumb.getWidth());
		assertEquals(150, lThumb.getHeight());
	}

	@Test
	public void fileThatIsNoImageShowsError() throws Exception
	{
		// The .jpg name is paired with plain text bytes, so decoding fails; the expected outcome
		// is an alert with the cannot-load message and no photo data on the bike.
		File lFile = new File(mActivity.getFilesDir(), "notes.jpg");
		try (FileOutputStream lOut = new FileOutputStream(lFile))
		{
			lOut.write("no picture here".getBytes("UTF-8"));
		}

		pickFromLibrary(Uri.fromFile(lFile));

		// android.R.id.message is the message view of a platform AlertDialog, here the latest
		// dialog shown after the failed decode.
		TextView lMessage = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(mActivity.getString(R.string.alert_dialog_cannot_load_image), lMessage.getText().toString());
		assertNull(FeedbackApplication.bikeDao.load(mBike.getId()).getPhotoData());
	}

	/**
	 * Update photo, then the first choice of the list dialog; the picker's result carries the Uri.
	 */
	private void pickFromLibrary(Uri uri)
	{
		// The click shows a list dialog of photo sources; its item 0 is the library choice.
		bikeInfoView().findViewById(R.id.dialog_fragment_bike_info_update_photo).performClick();
		Dialog lChoices = ShadowDialog.getLatestDialog();
		// The list is found by walking the dialog's decor view, since no id for it is used here.
		shadowOf(findList(lChoices.getWindow().getDecorView())).performItemClick(0);
		idle();

		// The recorded request is answered with RESULT_OK and a data Intent holding the Uri;
		// receiveResult matches it to the request code the activity used, as a real picker's
		// return would be.
		ShadowActivity.IntentForResult lPick = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, lPick.intent.getAction());
		shadowOf(mActivity).receiveResult(lPick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle();
	}

	private View bikeInfoView()
	{
		// The fragment is found by Main's tag; assertNotNull fails at once if the bike tap did not
		// open the dialog.
		BikeInfoDialogFragment lFragment = (BikeInfoDialogFragment) mActivity.getSupportFragmentManager()
				.findFragmentByTag(MainActivity.BIKE_INFO_DIALOG_FRAGMENT_TAG);
		assertNotNull(lFragment);
		return lFragment.getView();
	}

	/**
	 * Depth-first search in child index order; returns the first ListView met, the view itself if
	 * it is one, or null when the tree holds none.
	 */
	private static ListView findList(View view)
	{
		if (view instanceof ListView)
		{
			return (ListView) view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				ListView lList = findList(((ViewGroup) view).getChildAt(i));
				if (lList != null)
				{
					return lList;
				}
			}
		}
		return null;
	}
}
