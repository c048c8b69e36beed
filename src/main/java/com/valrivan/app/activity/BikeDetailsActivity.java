/*
 * Edits the year, brand, model and serial of a Bike that is shared between screens through
 * FeedbackApplication's stash, either when adding a new bike or when editing an existing one. Edit
 * mode comes from the saved bundle or the launching intent. It decides the title, the header, the
 * button look and where Next leads. buildLayout needs the stash to be filled before launch and
 * closes the screen otherwise. On Next the fields are validated, written into the bike and stashed
 * again. Edit mode then persists the bike through BikeHelper and returns, while add mode moves on
 * to the purchase details screen.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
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

import java.util.Calendar;
import java.util.Locale;

public class BikeDetailsActivity extends FeedbackActivity
{
    /**
     * Member Variables
     */
    private boolean mEditMode = false;
    /**
     * mEditMode is set in onCreate and kept across recreation through the instance bundle. mBike
     * is the stashed bike this form edits, and it is put back in the stash after each edit.
     */
    private Bike mBike        = null;

    /**
     * UI Controls
     */
    private AppCompatTextView       mHeaderText   = null;
    private AppCompatTextView       mErrorText    = null;
    private AppCompatButton         mNextButton   = null;
    private AppCompatEditText       mYear         = null;
    private AppCompatEditText       mBrand        = null;
    private AppCompatEditText       mModel        = null;
    private AppCompatEditText       mSerialNumber = null;

    /**
     * Listeners
     */
    private final View.OnClickListener mNextListener =  new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Falls back to the stash again in case mBike is still null when Next is tapped.
            if (mBike == null)
            {
                mBike = FeedbackApplication.getStashBike();
            }

            if (isValid())
            {
                // Without a bike to write into, the screen simply closes.
                if (mBike != null)
                {
                    String year = mYear.getText().toString();

                    // A value of 0 marks a blank field. isValid rejects any typed year outside the
                    // allowed range, including 0, so only a blank entry leaves the stored year
                    // untouched.
                    int intYear = 0;

                    if (!year.isEmpty())
                        intYear = Integer.parseInt(year);

                    if (intYear != 0)
                        mBike.setYear(intYear);

                    mBike.setBrand(mBrand.getText().toString());
                    mBike.setModel(mModel.getText().toString());
                    mBike.setSerial(mSerialNumber.getText().toString());

                    // The bike is re-stashed in both modes, so later screens read the updated
                    // fields.
                    FeedbackApplication.setStashBike(mBike);

                    if (mEditMode)
                    {
                        // Only edit mode writes to storage here; in add mode the bike lives only
                        // in the stash.
                        BikeHelper.getInstance().updateBike(mBike);

                        setResult(RESULT_OK); // used to inform calling activity that edit succeeded.
                        BikeDetailsActivity.this.finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                    else
                    {
                        Intent intent = new Intent(BikeDetailsActivity.this, BikePurchaseDetailsActivity.class);
                        // Passes false, because mEditMode is false in this branch.
                        intent.putExtra(getString(R.string.intent_edit_mode), mEditMode);
                        BikeDetailsActivity.this.startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                }
                else
                    finish();
            }
        }
    };

    /**
     * Overridden Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_details);

        // A recreated activity takes the flag from its saved state rather than from the original
        // intent. With no extras, the default of false, which is add mode, stays.
        if(savedInstanceState != null)
        {
            mEditMode = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
        }
        else
        {
            Bundle extras = getIntent().getExtras();

            if (extras != null)
                mEditMode = extras.getBoolean(getString(R.string.intent_edit_mode));
        }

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

        // Adds a slide-right animation when leaving, and the action bar home arrow reuses this
        // path.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Member Methods
     */
    private void initControls()
    {
        mHeaderText   = (AppCompatTextView)findViewById(R.id.header_grey_text);
        mErrorText    = (AppCompatTextView)findViewById(R.id.activity_bike_details_error);
        mNextButton   = (AppCompatButton)findViewById(R.id.activity_bike_details_next_button);
        mYear         = (AppCompatEditText)findViewById(R.id.activity_bike_details_year);
        mBrand        = (AppCompatEditText)findViewById(R.id.activity_bike_details_brand);
        mModel        = (AppCompatEditText)findViewById(R.id.activity_bike_details_model);
        mSerialNumber = (AppCompatEditText)findViewById(R.id.activity_bike_details_serial_number);
    }

    private void initListeners()
    {
        mNextButton.setOnClickListener(mNextListener);
    }

    private void initActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);

        int title = R.string.action_bar_title_add_bike;

        if(mEditMode)
            title = R.string.action_bar_title_edit_bike;

        setActionBarTitle(actionBar, getString(title));
    }

    private void buildLayout()
    {
        mBike = FeedbackApplication.getStashBike();

        // The form can't work without a stashed bike, so the screen closes at once, and the return
        // keeps the prefill from touching the null bike.
        if(mBike == null)
        {
            finish();
            return;
        }

        if(mEditMode)
        {
            mHeaderText.setText(getString(R.string.header_text_edit_bike_details));

            // A year that is null or 0 is treated as unset and leaves the field blank.
            if(mBike.getYear() != null && mBike.getYear() != 0)
                mYear.setText(String.format(Locale.getDefault(),"%d",mBike.getYear()));

            if(mBike.getBrand() != null)
                mBrand.setText(mBike.getBrand());

            if(mBike.getModel() != null)
                mModel.setText(mBike.getModel());

            if(mBike.getSerial() != null)
                mSerialNumber.setText(mBike.getSerial());

            // Edit mode shows a completion button and add mode an arrow, matching whether Next
            // finishes the screen or moves forward.
            mNextButton.setBackgroundResource(R.drawable.selector_complete_button);
        }
        else
        {
            mHeaderText.setText(getString(R.string.header_text_add_bike_details));
            mNextButton.setBackgroundResource(R.drawable.selector_right_arrow);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean(getString(R.string.intent_edit_mode), mEditMode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        mEditMode = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Private Methods
     */
    private boolean isValid()
    {
        // An empty year is allowed. Otherwise the entry must have at most four characters and lie
        // between the current year minus 100 and the current year plus 5, both inclusive. With a
        // current year Y, Y+5 passes and Y+6 fails, and 12345 fails on length without being
        // parsed.
        String year = mYear.getText().toString();

        if(!year.isEmpty())
        {
            // too-long input is rejected below without parsing it
            int intYear = year.length() > 4 ? 0 : Integer.parseInt(year);

            Calendar cal = Calendar.getInstance();
            int currentYear = cal.get(Calendar.YEAR);

            // model year can't be too far ahead of current year
            int futureLimit = currentYear + 5;

            // model year can't be too far in the past
            int pastLimit = currentYear - 100;

            if (year.length() > 4 || intYear > futureLimit || intYear < pastLimit)
            {
                // The resource text is followed by the computed limits, so the range shown is the
                // same one that was checked.
                String errorString = getString(R.string.validation_valid_year) + pastLimit + " and " + futureLimit;
                mErrorText.setText(errorString);

                mErrorText.setVisibility(View.VISIBLE);

                return false;
            }
        }

        // Clears any earlier error when the year is blank or within range.
        mErrorText.setText("");
        mErrorText.setVisibility(View.INVISIBLE);

        return true;
    }
}
