/*
 * Final form of the component flow. It fills in and saves the component that the earlier screens
 * left in the application stash. buildLayout loads that component, pre-filling the fields in edit
 * mode, and closes the screen when none is stashed. Save checks the name, copies every field into
 * the component, and then takes one of two paths. In edit mode it updates the row and sends it to
 * the server. In add mode it attaches the component to the current bike and inserts it. Both paths
 * clear the stash, open the next screen and finish.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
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
import com.valrivan.app.helper.ComponentHelper;
import com.valrivan.app.model.component.ComponentDto;
import com.valrivan.app.network.client.ComponentClient;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.utility.format.NumberUtils;

import greenDao.Bike;
import greenDao.Component;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Last activity of the component-related work flow:
 * ComponentTypeActivity -> ComponentSubTypeActivity -> ComponentNameActivity
 * <p/>
 * Saves the stashed component: adds it to the current bike, or in edit mode updates it locally and
 * on the server.
 */
public class ComponentNameActivity extends FeedbackActivity
{
	/**
	 * Read from the intent in onCreate, before initActionBar and buildLayout use it.
	 */
	private boolean mEditMode = false;
	/**
	 * The stashed component, edited in place; null only when nothing was stashed, and then the
	 * screen finishes.
	 */
	private Component mComponent;

	private AppCompatTextView mHeaderText;
	private AppCompatTextView mErrorText;
	private AppCompatEditText mNameEditText;
	private AppCompatEditText mPriceEditText;
	private AppCompatEditText mWeightEditText;
	private AppCompatEditText mDescriptionEditText;
	/**
	 * Checked stands for grams and unchecked for pounds, both when reading the stored unit and
	 * when writing it.
	 */
	private SwitchCompat mWeightUnits;
	private AppCompatButton mSaveButton;

	private final View.OnClickListener mSaveListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			hideKeyboard();

			String lName = mNameEditText.getText().toString().trim();

			if (TextUtils.isEmpty(lName))
			{
				mErrorText.setText(getString(R.string.validation_component_name_required));
				mErrorText.setVisibility(View.VISIBLE);
				return;
			}
			mErrorText.setVisibility(View.INVISIBLE);

			String lPrice = mPriceEditText.getText().toString();
			String lWeight = mWeightEditText.getText().toString();

			mComponent.setName(lName);
			// An empty field stores null, not zero; numberText turns null and zero back into an
			// empty field, so an entered 0 later reads as blank.
			mComponent.setPurchasePrice(TextUtils.isEmpty(lPrice) ? null : NumberUtils.StringToDouble(lPrice));
			mComponent.setWeight(TextUtils.isEmpty(lWeight) ? null : NumberUtils.StringToDouble(lWeight));
			// Checked means grams, as on the bike stats screen.
			mComponent.setWeightUnit(getString(mWeightUnits.isChecked() ? R.string.weight_unit_gram : R.string.weight_unit_pound));
			mComponent.setFullDescription(mDescriptionEditText.getText().toString());

			Intent lIntent;

			if (mEditMode)
			{
				// The flag is stored before the request, so a failed request, which only gets
				// logged, leaves the row still marked for upload.
				mComponent.setNeedsUpload(true);
				mComponent.update();

				ComponentClient.getInstance().updateComponent(mComponent.getBike(), mComponent.getApiId(), new ComponentDto(mComponent), new Callback<ComponentDto>()
				{
					@Override
					public void success(ComponentDto updatedDto, Response response)
					{
						// The server's reply is mapped to a Component, saved with its upload flag
						// cleared, and only then is the edit counted as sent.
						Component lComponent = ComponentHelper.mapDto(updatedDto);
						lComponent.setNeedsUpload(false);
						lComponent.update();
					}

					@Override
					public void failure(RetrofitError error)
					{
						FeedbackApplication.LogRetrofitError(error);
					}
				});

				// CLEAR_TOP alone recreates the detail screen, so it shows the saved values.
				lIntent = new Intent(ComponentNameActivity.this, ComponentDetailActivity.class);
				// The id exists because this component was loaded from storage and has just been
				// updated.
				lIntent.putExtra(getString(R.string.intent_component_id), mComponent.getId().longValue());
				lIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			else
			{
				Bike lBike = FeedbackApplication.getCurrentBike();

				if (lBike == null)
				{
					// With no current bike the screen closes without inserting; the return also
					// skips clearing the stash below.
					finish();
					return;
				}

				// The sync service sends it to the server.
				mComponent.setBikeId(lBike.getId());
				mComponent.setNeedsAddition(true);
				FeedbackApplication.componentDao.insert(mComponent);

				// The list refreshes in onResume.
				lIntent = new Intent(ComponentNameActivity.this, ComponentListActivity.class);
				// CLEAR_TOP closes the type and subtype screens above the list, and SINGLE_TOP
				// reuses the list's instance instead of making a new one.
				lIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}

			// Cleared only once a save has gone through, so the next component flow starts from a
			// new stash.
			FeedbackApplication.setStashComponent(null);
			startActivity(lIntent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_component_name);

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

		// The slide-right animation matches the add flow's forward slides; edit mode keeps the
		// default transition.
		if (!mEditMode)
		{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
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
		mErrorText = findViewById(R.id.activity_component_name_error);
		mNameEditText = findViewById(R.id.activity_component_name_name_edit_text);
		mPriceEditText = findViewById(R.id.activity_component_name_price_edit_text);
		mWeightEditText = findViewById(R.id.activity_component_name_weight_edit_text);
		mWeightUnits = findViewById(R.id.activity_component_name_weight_units);
		mDescriptionEditText = findViewById(R.id.activity_component_name_description_edit_text);
		mSaveButton = findViewById(R.id.activity_component_name_save_button);
	}

	private void initListeners()
	{
		mSaveButton.setOnClickListener(mSaveListener);

		// Digits and the locale's decimal separator only, which NumberUtils reads.
		String lDigits = "0123456789" + DecimalFormatSymbols.getInstance().getDecimalSeparator();
		mPriceEditText.setKeyListener(DigitsKeyListener.getInstance(lDigits));
		mWeightEditText.setKeyListener(DigitsKeyListener.getInstance(lDigits));
	}

	private void initActionBar()
	{
		ActionBar lActionBar = getSupportActionBar();
		lActionBar.setDisplayShowHomeEnabled(true);
		setActionBarTitle(lActionBar, getString(mEditMode ? R.string.action_bar_title_edit_component : R.string.action_bar_title_add_component));
	}

	private void buildLayout()
	{
		mComponent = FeedbackApplication.getStashComponent();

		if (mComponent == null)
		{
			finish();
			return;
		}

		if (mEditMode)
		{
			mHeaderText.setText(getString(R.string.header_text_edit_component_name));
			mNameEditText.setText(mComponent.getName());
			mPriceEditText.setText(numberText(mComponent.getPurchasePrice()));
			mWeightEditText.setText(numberText(mComponent.getWeight()));
			// Any stored unit other than the gram string, null included, leaves the switch
			// unchecked, which means pounds.
			mWeightUnits.setChecked(getString(R.string.weight_unit_gram).equals(mComponent.getWeightUnit()));
			mDescriptionEditText.setText(mComponent.getFullDescription());
		}
		else
		{
			mHeaderText.setText(getString(R.string.header_text_add_component_name));
		}
	}

	/**
	 * A missing, NaN or zero value leaves its field empty.
	 */
	private static String numberText(Double value)
	{
		if (value == null || value.isNaN() || value == 0)
		{
			return "";
		}
		// Two decimals in the default locale: 12.5 gives "12.50", or "12,50" where the separator
		// is a comma, which matches the separator the key listener allows.
		return String.format(Locale.getDefault(), "%.2f", value);
	}
}
