/*
 * Collects a bike's purchase date and price, in either the add-bike workflow or while editing an
 * existing bike. The bike being built is shared through FeedbackApplication's stash: it is read
 * when the layout is built and written back on Next. Edit mode arrives as an intent extra and is
 * kept across recreation in the saved-state bundle under the same string key. The date field only
 * opens a picker, and the picker writes month/day/year text that the touch handler splits again.
 * Next either saves and finishes (edit mode) or moves on to BikeFitSpecsActivity.
 */
package com.valrivan.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.utility.date.DateUtility;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.utility.format.NumberUtils;
import com.valrivan.app.utility.localization.LocalizationUtils;

import greenDao.Bike;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BikePurchaseDetailsActivity extends FeedbackActivity {

	// Shows validation errors
	private AppCompatTextView mErrorText;

	// Where the date number gets displayed
	private AppCompatEditText mDateText;

	private AppCompatTextView mHeaderText, mCurrencyText;
	private AppCompatEditText mPrice;

	// Next button; in edit mode it gets the complete button background
	private AppCompatButton mNextButton;

	/**
	 * Shared by the touch handler and the picker. It starts at the current date and afterwards
	 * holds the last date parsed from the field, so an invalid field reopens the picker at that
	 * last date.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private Bike mBike;
	private boolean mEditMode = false; // so we know if we're editing an existing bike

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bike_purchase_details);

		// Determine if a new bike if being added or an existing bike is being edited
		if (savedInstanceState != null) {
			mEditMode = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
		} else {
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				mEditMode = extras.getBoolean(getString(R.string.intent_edit_mode));
			}
		}

		// The order matters: initListeners and buildLayout use the views found by initControls,
		// and initActionBar and buildLayout read mEditMode, which is set just above.
		initControls();
		initListeners();
		initActionBar();
		buildLayout();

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
	public void onBackPressed() {;
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void initControls() {
		mHeaderText = findViewById(R.id.header_grey_text);
		mErrorText = findViewById(R.id.activity_bike_purchase_details_error);
		mNextButton = findViewById(R.id.activity_bike_purchase_details_next_button);
		mDateText = findViewById(R.id.activity_bike_purchase_details_date_text);
		mPrice = findViewById(R.id.activity_bike_purchase_details_price);
		mCurrencyText = findViewById(R.id.activity_bike_purchase_details_price_label);
	}

	private void initListeners() {
		mNextButton.setOnClickListener(mNextListener);
		mDateText.setOnTouchListener(mTouchListener);
		// With no input type, no soft keyboard appears, so the field changes only through the date
		// picker.
		mDateText.setInputType(InputType.TYPE_NULL);

		// The price field accepts only digits and the locale's decimal separator, so no sign or
		// grouping characters can be typed.
		final char dSep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		final String digits = "0123456789" + dSep;
		mPrice.setKeyListener(DigitsKeyListener.getInstance(digits));

	}

	private void initActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		setActionBarTitle(actionBar, mEditMode ? getString(R.string.action_bar_title_edit_bike) :
				getString(R.string.action_bar_title_add_bike));
	}

	private void buildLayout() {
		// Without a stashed bike there is nothing to edit, so the screen closes before any field
		// is filled in.
		mBike = FeedbackApplication.getStashBike();
		if (mBike == null) {
			finish();
			return;
		}
		mCurrencyText.setText(LocalizationUtils.getCurrencySymbol());

		if (mEditMode) {
			mHeaderText.setText(getString(R.string.header_text_edit_bike_purchase_details));

			if (mBike.getDatePurchased() != null) {
				final SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.fb_activity_date_format));
				mDateText.setText(sdf.format(mBike.getDatePurchased()));
			}

			// A price that is null, NaN or zero leaves the field empty instead of showing a value.
			if (mBike.getPurchasePrice() != null && !mBike.getPurchasePrice().isNaN() && mBike.getPurchasePrice() != 0) {
				// Two decimals in the default locale, so 1250.5 shows as "1250.50", or "1250,50"
				// where the separator is a comma. This matches the separator the key listener
				// allows.
				mPrice.setText(String.format(Locale.getDefault(), "%.2f", mBike.getPurchasePrice()));

			}

			mNextButton.setBackgroundResource(R.drawable.selector_complete_button);
		} else {
			mHeaderText.setText(getString(R.string.header_text_add_bike_purchase_details));

			mNextButton.setBackgroundResource(R.drawable.selector_right_arrow);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(getString(R.string.intent_edit_mode), mEditMode);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, which has already read the same key from the bundle, so the
		// value here matches what buildLayout used.
		mEditMode = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private boolean isValid() {
		// Clear an error from the last time the Next button was clicked
		mErrorText.setText("");
		mErrorText.setVisibility(View.INVISIBLE);
		return true;
	}

	// ============================================================
	// Event Handlers
	// ============================================================
	private final View.OnClickListener mNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In theory, mBike shouldn't be null, but if it is, replace it with the stash bike
			if (mBike == null) {
				mBike = FeedbackApplication.getStashBike();
			}

			if (isValid()) {

				// Add the date purchased to the bike
				final SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.fb_activity_date_format));
				try {
					// The pattern comes from a string resource, while the picker writes
					// month/day/year. Parsing succeeds only when the two agree, and otherwise the
					// catch below keeps the old date.
					final Date date = sdf.parse(mDateText.getText().toString());
					if (date != null) {
						mBike.setDatePurchased(date);
					}
				} catch (ParseException e) {
					// An unparseable date leaves the purchase date unchanged
				}

				// Also add purchase price
				final String sPrice = mPrice.getText().toString();

				// An empty price field leaves the bike's existing price as it was.
				if (!TextUtils.isEmpty(sPrice)) {
					final double price = NumberUtils.StringToDouble(sPrice);
					mBike.setPurchasePrice(price);
				}

				// Always update the stash bike
				FeedbackApplication.setStashBike(mBike);

				if (mEditMode) {
					// Save the changes and go back
					BikeHelper.getInstance().updateBike(mBike);
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					// Then we go to the next activity in the create Bike workflow
					final Intent intent = new Intent(BikePurchaseDetailsActivity.this, BikeFitSpecsActivity.class);
					// This branch runs only when mEditMode is false, so the next screen always
					// starts in add mode.
					intent.putExtra(
							getString(R.string.intent_edit_mode),
							mEditMode
					);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				}
			}
		}
	};

	// ============================================================
	// Handles clicking on the date field
	private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, final MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

				// Only the press starts the picker. Moves and releases go to the view's own
				// handling below.
				final String sDate = mDateText.getText().toString();

				if (DateUtility.isValidDate(sDate)) {
					// The indexes follow the month/day/year text from mDateSetListener, so [0] is
					// the month, [1] the day and [2] the year. The month is reduced by one because
					// Calendar months count from zero.
					final String[] sDateComponents = sDate.split("/");

					calendar.set(Calendar.YEAR, Integer.parseInt(sDateComponents[2]));
					calendar.set(Calendar.MONTH, Integer.parseInt(sDateComponents[0]) - 1);
					calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sDateComponents[1]));

					new DatePickerDialog(BikePurchaseDetailsActivity.this, mDateSetListener,
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH)).show();
				} else {
					// Text that is not a valid date is cleared, and the picker opens at whatever
					// the calendar last held.
					mDateText.setText("");

					new DatePickerDialog(BikePurchaseDetailsActivity.this, mDateSetListener,
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.DAY_OF_MONTH)).show();

				}

				// Returning false leaves the press unconsumed, so the view also handles it.
				return false;
			} else {
				return view.onTouchEvent(motionEvent);
			}
		}
	};

	// ============================================================
	// Writes the picked date into the date field as month/day/year
	private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear counts from zero, so picking the third month and day 5 writes "3/5/"
			// followed by the year. The touch handler reads this same layout back.
			mDateText.setText(String.format(Locale.getDefault(), "%d/%d/%d", monthOfYear + 1, dayOfMonth, year));
		}
	};

}
