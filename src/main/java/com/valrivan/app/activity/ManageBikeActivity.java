/*
 * Manages every bike of the user. buildLayout fills mBikes from BikeHelper, and the adapter shows
 * that list. A tapped bike opens a dialog to show or hide it, delete it, or cancel. Hiding or
 * showing toggles the bike's visibility and saves it, while delete asks for confirmation first and
 * then removes the bike by id. Both end in bikeChanged, which clears the current bike when it has
 * left the main screen and then reloads the list.
 */
package com.valrivan.app.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.valrivan.app.R;
import com.valrivan.app.adapter.listView.ManageBikesAdapter;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.view.dialog.FeedbackListAlertDialog;

import greenDao.Bike;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists all bikes of the user. A tapped bike can be shown on or hidden from the main screen, or
 * deleted. Leaving always returns RESULT_OK so the main screen rebuilds.
 */
public class ManageBikeActivity extends FeedbackActivity
{
	/**
	 * One list instance shared with the adapter; buildLayout refills it in place, so
	 * notifyDataSetChanged sees the new contents.
	 */
	private final List<Bike> mBikes = new ArrayList<>();
	private ManageBikesAdapter mAdapter;

	private ListView mListView;

	private final AdapterView.OnItemClickListener mBikeClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			final Bike lBike = mAdapter.getItem(position);
			// The first option reads hide or show depending on the bike's state; the dialog has no
			// message.
			final FeedbackListAlertDialog lAlert = new FeedbackListAlertDialog(ManageBikeActivity.this, lBike.getName(), null,
					new String[]{getString(lBike.getIsVisible() ? R.string.alert_dialog_hide_bike : R.string.alert_dialog_show_bike),
							getString(R.string.alert_dialog_delete), getString(R.string.alert_dialog_cancel)});
			lAlert.mListView.setOnItemClickListener((lParent, lView, lPosition, lId) ->
			{
				lAlert.dismiss();

				// Positions follow the option array: 0 toggles visibility, 1 deletes, and 2
				// (cancel) falls to default and does nothing.
				switch (lPosition)
				{
					case 0:
						lBike.setIsVisible(!lBike.getIsVisible());
						BikeHelper.getInstance().updateBike(lBike);
						// Passed after the toggle, so hiding a visible bike gives getIsVisible
						// false and leftMainScreen true, while showing one gives false.
						bikeChanged(lBike, !lBike.getIsVisible());
						break;
					case 1:
						confirmDelete(lBike);
						break;
					default:
				}
			});
			lAlert.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_bike);

		initControls();
		initListeners();
		initActionBar();
		buildLayout();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		FeedbackFlurryUtility.onStartSession(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FeedbackFlurryUtility.onEndSession(this);
	}

	@Override
	public void onBackPressed()
	{
		// Set before finishing, so the main screen receives it.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initControls()
	{
		mListView = findViewById(R.id.activity_manage_bike_list_view);
	}

	private void initListeners()
	{
		mListView.setOnItemClickListener(mBikeClickListener);
	}

	private void initActionBar()
	{
		ActionBar lActionBar = getSupportActionBar();
		lActionBar.setDisplayShowHomeEnabled(true);
		setActionBarTitle(lActionBar, getString(R.string.action_bar_title_manage_bikes));
	}

	private void buildLayout()
	{
		mBikes.clear();
		mBikes.addAll(BikeHelper.getInstance().allBikesForUser());

		// The adapter is created on the first build only; later builds refresh it.
		if (mAdapter == null)
		{
			mAdapter = new ManageBikesAdapter(this, mBikes);
			mListView.setAdapter(mAdapter);
		}
		else
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	private void confirmDelete(final Bike bike)
	{
		final FeedbackListAlertDialog lAlert = new FeedbackListAlertDialog(this, getString(R.string.alert_dialog_warning),
				getString(R.string.alert_dialog_delete_this_bike), new String[]{getString(R.string.alert_dialog_delete), getString(R.string.alert_dialog_cancel)});
		lAlert.mListView.setOnItemClickListener((lParent, lView, lPosition, lId) ->
		{
			lAlert.dismiss();

			// Position 0 is delete and 1 is cancel, which only closes the dialog.
			if (lPosition == 0)
			{
				BikeHelper.getInstance().deleteEntityWithId(bike.getId());
				// A deleted bike always leaves the main screen, so true is passed.
				bikeChanged(bike, true);
			}
		});
		lAlert.show();
	}

	/**
	 * Rebuilds the list. A hidden or deleted current bike stops being current, so the main screen
	 * falls back to its first visible bike.
	 */
	private void bikeChanged(Bike bike, boolean leftMainScreen)
	{
		Bike lCurrentBike = FeedbackApplication.getCurrentBike();

		// Ids are Long objects, so equals compares their values; a bike being shown again passes
		// false and leaves the current bike as it is.
		if (leftMainScreen && lCurrentBike != null && lCurrentBike.getId().equals(bike.getId()))
		{
			FeedbackApplication.setCurrentBike(null);
		}
		buildLayout();
	}
}
