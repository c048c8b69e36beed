/*
 * Lets the user enter a bike's saddle height and handlebar reach, each with an inch/centimeter
 * switch, working on the bike held in FeedbackApplication's stash. The edit-mode flag is read
 * first, because the action bar title, header text, prefilled values and button style all depend
 * on it. buildLayout loads the stashed bike and, in edit mode, fills the fields from it. The Next
 * listener writes any entered values back to that bike and re-stashes it. In edit mode it then
 * saves through BikeHelper and returns RESULT_OK; otherwise it opens BikeStatsActivity.
 */
package com.valrivan.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.utility.format.NumberUtils;

import greenDao.Bike;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BikeFitSpecsActivity extends FeedbackActivity {

	/**
	 * True when editing an existing bike. Kept under the intent_edit_mode key both in the intent
	 * extras and in saved instance state.
	 */
	private boolean         mEditMode         = false;
	/**
	 * Filled from the stash in buildLayout, and fetched again in the Next listener if still null.
	 */
	private Bike            mBike             = null;
	private AppCompatTextView  mHeaderText       = null;
	private AppCompatTextView  mErrorText        = null;
	private AppCompatButton  mNextButton       = null;
	private AppCompatEditText mSaddleHeight     = null;
	private AppCompatEditText mHandlebarReach   = null;
	private SwitchCompat mSaddleUnits      = null;
	private SwitchCompat mHandlebarUnits   = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_fit_specs);

		// Saved state takes priority over the extras, so a recreated screen keeps its mode. With
		// neither, the flag stays false, meaning add mode.
		if (savedInstanceState != null) {

			mEditMode                 = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
		}
		else {

			Bundle extras = getIntent().getExtras();

			if (extras != null) {

				mEditMode                 = extras.getBoolean(getString(R.string.intent_edit_mode));
			}
		}

		// initControls must run before the other steps because they use its views. initActionBar
		// and buildLayout read mEditMode, so the flag is set before them.
		initControls();
		initListeners();
		initActionBar();
		buildLayout();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putBoolean(getString(R.string.intent_edit_mode), mEditMode);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FeedbackFlurryUtility.onStartSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FeedbackFlurryUtility.onEndSession(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		mEditMode                 = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so this screen adds no menu entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// The action bar's home arrow acts like the back button, including the slide-right
			// animation.
			case android.R.id.home:

				onBackPressed();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void initControls() {

		mHeaderText       = (AppCompatTextView) findViewById(R.id.header_grey_text);
		mErrorText        = (AppCompatTextView) findViewById(R.id.activity_bike_fit_specs_error);
		mNextButton       = (AppCompatButton) findViewById(R.id.activity_bike_fit_specs_next_button);
		mSaddleHeight     = (AppCompatEditText) findViewById(R.id.activity_bike_fit_specs_saddle_height);
		mHandlebarReach   = (AppCompatEditText) findViewById(R.id.activity_bike_fit_specs_handlebar_reach);
		mSaddleUnits      = (SwitchCompat) findViewById(R.id.activity_bike_fit_specs_saddle_units);
		mHandlebarUnits   = (SwitchCompat) findViewById(R.id.activity_bike_fit_specs_handlebar_units);
	}

	private final View.OnClickListener mNextListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Falls back to the stash if mBike was not set when the layout was built.
			if (mBike == null) {
				mBike = FeedbackApplication.getStashBike();
			}

			// isValid clears the error text and always returns true, so every tap reaches the save
			// logic.
			if (isValid()) {

				String saddleHeightStr = mSaddleHeight.getText().toString();
				// An empty field leaves the bike's existing value and unit unchanged; a unit is
				// written only together with a value. A checked switch means inches. For example,
				// "72.5" with the switch off stores 72.5 with the centimeter unit string.
				if (!TextUtils.isEmpty(saddleHeightStr)) {

					mBike.setSaddleHeight(NumberUtils.StringToDouble(saddleHeightStr));
					mBike.setSaddleHeightUnit((mSaddleUnits.isChecked()) ? getString(R.string.weight_unit_inch) : getString(R.string.weight_unit_centimeter));
				}

				String handlebarReachStr = mHandlebarReach.getText().toString();
				if (!TextUtils.isEmpty(handlebarReachStr)) {

					mBike.setReach(NumberUtils.StringToDouble(handlebarReachStr));
					mBike.setReachUnit((mHandlebarUnits.isChecked()) ? getString(R.string.weight_unit_inch) : getString(R.string.weight_unit_centimeter));
				}

				// Re-stashed so the next screen, or a later visit, sees the updated bike.
				FeedbackApplication.setStashBike(mBike);

				if (mEditMode) {

					BikeHelper.getInstance().updateBike(mBike);
					setResult(Activity.RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				else {

					Intent intent = new Intent(BikeFitSpecsActivity.this, BikeStatsActivity.class);
					// Always false in this branch, so the next screen opens in add mode.
					intent.putExtra(getString(R.string.intent_edit_mode), mEditMode);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		}
	};

	private void initListeners() {

		mNextButton.setOnClickListener(mNextListener);

		// Uses the default locale's decimal separator, such as '.' or ',', so that typed values
		// and the prefilled text from buildLayout use the same character.
		char decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		String acceptedChars = "0123456789" + decimalSeparator;

		mSaddleHeight.setKeyListener(DigitsKeyListener.getInstance(acceptedChars));
		mHandlebarReach.setKeyListener(DigitsKeyListener.getInstance(acceptedChars));
	}

	private void initActionBar() {

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		setActionBarTitle(actionBar, getString((mEditMode) ? R.string.action_bar_title_edit_bike : R.string.action_bar_title_add_bike));
	}

	private void buildLayout() {

		mBike = FeedbackApplication.getStashBike();

		// With no stashed bike there is nothing to show, so the screen closes.
		if (mBike == null) {

			finish();
		}
		else {

			if (mEditMode) {

				mHeaderText.setText(getString(R.string.header_text_edit_bike_fit_specs));

				// Saddle Height
				if (mBike.getSaddleHeight() != null && !mBike.getSaddleHeight().isNaN() && mBike.getSaddleHeight() != 0) {
					// Shows only a non-null, non-NaN, nonzero value, formatted to one decimal
					// place in the default locale. For example, 71.6 becomes "71.6", or "71,6"
					// where the comma is the separator. Otherwise the field stays empty.
					mSaddleHeight.setText(String.format(Locale.getDefault(), "%.1f", mBike.getSaddleHeight()));
				}

				// Handlebar Reach
				if (mBike.getReach() != null && !mBike.getReach().isNaN() && mBike.getReach() != 0) {
					mHandlebarReach.setText(String.format(Locale.getDefault(), "%.1f", mBike.getReach()));
				}

				// Saddle Units
				if (mBike.getSaddleHeightUnit() != null && mBike.getSaddleHeightUnit().equals(getString(R.string.weight_unit_inch))) {
					// The switch is turned on only on an exact match with the inch string;
					// otherwise it keeps its state from the layout.
					mSaddleUnits.setChecked(true);
				}

				// Handlebar Units
				if (mBike.getReachUnit() != null && mBike.getReachUnit().equals(getString(R.string.weight_unit_inch))) {
					mHandlebarUnits.setChecked(true);
				}

				// Edit mode shows a completion button, while add mode shows a right arrow for
				// moving to the next step.
				mNextButton.setBackgroundResource(R.drawable.selector_complete_button);
			}
			else {

				mHeaderText.setText(getString(R.string.header_text_add_bike_fit_specs));
				mNextButton.setBackgroundResource(R.drawable.selector_right_arrow);
			}
		}
	}

	private boolean isValid() {

		mErrorText.setText("");
		// INVISIBLE rather than GONE, so the error line keeps its space and the layout does not
		// shift.
		mErrorText.setVisibility(View.INVISIBLE);

		return true;
	}
}
