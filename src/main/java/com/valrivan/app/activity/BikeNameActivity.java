/*
 * Lets the user enter or change a bike's name on the bike held in the application stash. onCreate
 * reads the edit-mode flag first, because initActionBar and buildLayout both branch on it.
 * buildLayout then takes the stashed bike and closes the screen when there is none. The next
 * button checks the trimmed name and writes it back to the stash. In edit mode it then saves
 * through BikeHelper and returns RESULT_OK. In add mode it marks the bike visible, dates it, and
 * opens BikeDetailsActivity without saving anything.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;

import greenDao.Bike;

import java.util.Date;

/**
 * First screen of the add bike work flow (BikeName -> BikeDetails -> BikePurchaseDetails ->
 * BikeFitSpecs -> BikeStats), and the name editor of the bike info dialog in edit mode. Works on
 * the stashed bike.
 */
public class BikeNameActivity extends FeedbackActivity
{
	/**
	 * Set once in onCreate from the intent, defaulting to false when the extra is absent, and read
	 * afterwards for the title, header, button look and save path.
	 */
	private boolean mEditMode = false;
	/**
	 * Taken from the application stash in buildLayout; the listener writes the name into this
	 * object and stashes it again for the later steps.
	 */
	private Bike mBike;

	private AppCompatTextView mHeaderText;
	private AppCompatTextView mErrorText;
	private AppCompatEditText mNameEditText;
	private AppCompatButton mNextButton;

	private final View.OnClickListener mNextListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Trimmed first, so a name of only spaces becomes "" and is rejected like an empty
			// one.
			String lName = mNameEditText.getText().toString().trim();

			if (TextUtils.isEmpty(lName))
			{
				mErrorText.setText(getString(R.string.validation_bike_name_required));
				mErrorText.setVisibility(View.VISIBLE);
				return;
			}
			// INVISIBLE rather than GONE keeps the error's space, so the form does not shift once
			// the error clears.
			mErrorText.setVisibility(View.INVISIBLE);

			mBike.setName(lName);
			// Stashed in both modes, so the details screens in add mode and the caller in edit
			// mode read the named bike.
			FeedbackApplication.setStashBike(mBike);

			if (mEditMode)
			{
				// Only edit mode writes to storage here; the slide-right animation is set after
				// finish so that it plays for this screen leaving.
				BikeHelper.getInstance().updateBike(mBike);
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			else
			{
				// A new bike shows on the main screen from the day it is added.
				mBike.setIsVisible(true);
				mBike.setDateAdded(new Date());

				// Add mode saves nothing at this step and stays open underneath, so going back
				// from the details screen returns here with the typed name still in the field.
				Intent lIntent = new Intent(BikeNameActivity.this, BikeDetailsActivity.class);
				lIntent.putExtra(getString(R.string.intent_edit_mode), false);
				startActivity(lIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_name);

		mEditMode = getIntent().getBooleanExtra(getString(R.string.intent_edit_mode), false);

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
		super.onBackPressed();
		// Called after super so the slide-right animation replaces the default one; the up button
		// below reaches it too.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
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
		mHeaderText = findViewById(R.id.header_grey_text);
		mErrorText = findViewById(R.id.activity_bike_name_error);
		mNameEditText = findViewById(R.id.activity_bike_name_edit_text);
		mNextButton = findViewById(R.id.activity_bike_name_next_button);
	}

	private void initListeners()
	{
		mNextButton.setOnClickListener(mNextListener);
	}

	private void initActionBar()
	{
		ActionBar lActionBar = getSupportActionBar();
		lActionBar.setDisplayShowHomeEnabled(true);
		setActionBarTitle(lActionBar, getString(mEditMode ? R.string.action_bar_title_edit_bike : R.string.action_bar_title_add_bike));
	}

	private void buildLayout()
	{
		mBike = FeedbackApplication.getStashBike();

		// Without a stashed bike there is nothing to name, so the screen closes; the return keeps
		// the null out of the code below.
		if (mBike == null)
		{
			finish();
			return;
		}

		if (mEditMode)
		{
			mHeaderText.setText(getString(R.string.header_text_edit_bike_name));
			// Only edit mode pre-fills the field; add mode starts empty even when the stashed bike
			// already has a name.
			mNameEditText.setText(mBike.getName());
			// The complete button marks the last step of an edit, and the right arrow marks a step
			// further along the add flow.
			mNextButton.setBackgroundResource(R.drawable.selector_complete_button);
		}
		else
		{
			mHeaderText.setText(getString(R.string.header_text_add_bike_name));
			mNextButton.setBackgroundResource(R.drawable.selector_right_arrow);
		}
	}
}
