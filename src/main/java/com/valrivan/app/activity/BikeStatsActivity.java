/*
 * Lets the user enter or edit a bike's weight and mileage, and can fill the mileage from a linked
 * Strava gear. onCreate reads the edit-mode flag, binds views and listeners, then takes the bike
 * stashed in FeedbackApplication and fills the form; in edit mode it may also start a background
 * Strava sync or authentication. Strava results arrive in onStravaBikeSelected, which writes the
 * distance into the mileage field, links the bike and locks the field. The Next button saves the
 * weight, then either updates the existing bike and records a new mileage entry when the value or
 * unit changed, or inserts a new bike and returns to MainActivity.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.base.StravaActivity;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.helper.StravaHelper;
import com.valrivan.app.helper.UserHelper;
import com.valrivan.app.model.strava.Gear;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.utility.format.NumberUtils;
import com.valrivan.app.utility.preferences.FeedbackPreferences;
import com.valrivan.app.view.dialog.FeedbackListAlertDialog;

import greenDao.Bike;
import greenDao.MileageEntry;
import greenDao.User;

import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * Bike stats activity class.
 */

public class BikeStatsActivity extends StravaActivity {

    //region Properties

    // Views
    private AppCompatTextView mHeaderText;
    private AppCompatTextView mErrorText;
    private AppCompatButton mNextButton;
    private AppCompatEditText mWeight;
    private AppCompatEditText mMileage;

    /**
     * Checked means kilometers and unchecked means miles; the save code and the Strava conversions
     * both read it that way.
     */
    private SwitchCompat mMileageUnits;
    /**
     * Checked means grams and unchecked means pounds.
     */
    private SwitchCompat mWeightUnits;

    /**
     * Both places that set these two buttons keep one visible and the other gone: link while the
     * bike has no Strava id, sync once it has one.
     */
    private AppCompatImageButton mStravaLinkButton;
    private AppCompatImageButton mStravaSyncButton;

    // Data
    private Bike mBike;
    /**
     * Baseline for change detection on save. It is set only in edit mode, from the first element
     * of the bike's mileage list, and stays null when adding a bike or when that list is empty.
     */
    private MileageEntry mLatestMileageEntry = null;
    /**
     * True when editing a stored bike rather than adding one. It selects the title and header
     * text, whether Strava changes are persisted at once, and which save path Next takes.
     */
    private boolean mEditMode = false;

    //endregion

    //region Inherited

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bike_stats);

        // Saved state wins over the intent so the mode survives recreation; with neither, the mode
        // stays false, which is add mode.
        if (savedInstanceState != null) {
            mEditMode = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
        } else {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                mEditMode = extras.getBoolean(getString(R.string.intent_edit_mode));
            }
        }

        // Order matters: views must be bound before the listeners and the layout touch them, and
        // buildLayout loads mBike, which the sync check below reads.
        initControls();
        initListeners();
        initActionBar();
        buildLayout();

        // Handles updating data from strava in background when entering view.
        if (mEditMode && StravaHelper.getInstance().NeedsSyncForBike(mBike)) {
            // Without a stored token the user is asked to authenticate; with one, a linked bike is
            // synced without a loader and an unlinked one triggers a request for Strava bikes.
            if (TextUtils.isEmpty(FeedbackPreferences.getInstance()
                    .getStravaToken())) {

                // need to authenticate
                showStravaAuthenticationAlert();

            } else if (mBike.getStravaId() != null) {
                // sync silently
                syncStravaBike(false);
            } else {
                // request bikes from strava
                requestStravaBikes();
            }
        }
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
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super has started finishing the activity, so the slide-right animation
        // replaces the default exit.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onActivityResult (int requestCode,
                                     int resultCode,
                                     Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // refresh strava data after a successful result for request 2234
        if (requestCode == 2234 &&
                resultCode == RESULT_OK) {

            // After a successful return, an unlinked bike prompts bike selection, while a linked
            // one is synced with the loader, which forces the sync.
            if (mBike.getStravaId() == null) {
                requestStravaBikes();
            } else {
                syncStravaBike(true);
            }
        }
    }

    //endregion

    //region Private Methods

    private void initControls() {
        mHeaderText = findViewById(R.id.header_grey_text);
        mErrorText = findViewById(R.id.activity_bike_stats_error);
        mNextButton = findViewById(R.id.activity_bike_stats_next_button);
        mMileage = findViewById(R.id.activity_bike_stats_mileage);
        mWeight = findViewById(R.id.activity_bike_stats_weight);
        mMileageUnits = findViewById(R.id.activity_bike_stats_mileage_units);
        mWeightUnits = findViewById(R.id.activity_bike_stats_weight_units);
        mStravaLinkButton = findViewById(R.id.activity_bike_stats_link_button);
        mStravaSyncButton = findViewById(R.id.activity_bike_stats_sync_button);
    }

    /**
     * Initializes listeners
     */
    private void initListeners() {
        mNextButton.setOnClickListener(mNextListener);

        mStravaLinkButton.setOnClickListener(mLinkStravaBikeListener);
        mStravaSyncButton.setOnClickListener(mSyncStravaBikeListener);

        mMileageUnits.setOnCheckedChangeListener(mOnMileageChangeListener);

        // allow decimals for mileage
        char decSep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        // Accepts digits plus the locale's decimal separator. That is the same separator the
        // default-locale %.1f formatting writes into this field, so prefilled values stay
        // editable; in a comma locale 12.3 appears as 12,3.
        mMileage.setKeyListener(DigitsKeyListener.getInstance("0123456789" + decSep));
    }

    /**
     * Handles initializing action bar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);

        String title = mEditMode
                ? getString(R.string.action_bar_title_edit_bike)
                : getString(R.string.action_bar_title_add_bike);

        setActionBarTitle(actionBar, title);
    }

    /**
     * Handles building layout
     */
    private void buildLayout() {

        // The bike comes from a static stash set by the previous screen, not from the intent;
        // without it the screen closes and the rest of setup is skipped.
        mBike = FeedbackApplication.getStashBike();

        if (mBike == null) {
            finish();
            return;
        }

        // set edit mode settings
        if (mEditMode) {
            mHeaderText.setText(getString(R.string.header_text_edit_bike_stats));

            // mileage
            if (mBike.getMileageEntries() != null &&
                    mBike.getMileageEntries().size() > 0) {

                // The first list element is taken as the latest entry. Its mileage is shown with
                // one decimal, and the switch is set to kilometers when its unit equals the
                // kilometer string. The listener on mMileageUnits ignores this setChecked because
                // the button is not pressed.
                mLatestMileageEntry = mBike.getMileageEntries().get(0);
                mMileage.setText(String.format(Locale.getDefault(),
                        "%.1f",
                        mLatestMileageEntry.getMileage()));
                mMileageUnits.setChecked(mLatestMileageEntry.getMileageUnit()
                        .equals(getString(R.string.mileage_unit_kilometer)));
            }

            // weight
            if (mBike.getWeight() != null &&
                    !mBike.getWeight().isNaN() &&
                    mBike.getWeight() != 0) {
                // Weight is prefilled only when present, a number and nonzero, so a stored 0
                // leaves the field empty.
                mWeight.setText(String.format(Locale.getDefault(),
                        "%.1f",
                        mBike.getWeight()));
            }

            if (mBike.getWeightUnit() != null &&
                    mBike.getWeightUnit().equals(getString(R.string.weight_unit_gram))) {

                // Any unit other than the gram string, including null, leaves the switch on
                // pounds.
                mWeightUnits.setChecked(true);
            }
        } else {
            mHeaderText.setText(getString(R.string.header_text_add_bike_stats));
        }

        // Configure link/sync buttons

        // disable mileage editing if bike is linked from strava
        mMileage.setEnabled(TextUtils.isEmpty(mBike.getStravaId()));

        // A Strava-linked bike gets its mileage from Strava, which is why the field above is
        // locked; these two buttons reflect the same link state.
        mStravaLinkButton.setVisibility(mBike.getStravaId() == null
                ? View.VISIBLE : View.GONE);

        mStravaSyncButton.setVisibility(mBike.getStravaId() == null
                ? View.GONE : View.VISIBLE);

        // Configure button
        mNextButton.setBackgroundResource(R.drawable.selector_complete_button);
    }

    //endregion

    //region View Overridden

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the mode is saved; the bike itself is read again from the stash when onCreate runs.
        outState.putBoolean(getString(R.string.intent_edit_mode), mEditMode);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mEditMode = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
    }

    //endregion

    //region Menu Overridden

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added to the menu; the home arrow is handled in onOptionsItemSelected.
        return true;
    }

    // region Options Overridden

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's home arrow behaves like the back key, including its slide animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //endregion

    //endregion

    //region Validation

    /**
     * Determines if views are properly filled to continue.
     *
     * @return Boolean indicating views are valid.
     */
    private boolean isValid() {
        String message = "";

        // The error view becomes visible only when message is non-empty; INVISIBLE rather than
        // GONE keeps its space in the layout.
        mErrorText.setText(message);
        mErrorText.setVisibility((TextUtils.isEmpty(message)) ? View.INVISIBLE : View.VISIBLE);

        return (TextUtils.isEmpty(message));
    }

    //endregion

    //region Strava Integration

    private void syncStravaBike(boolean showLoader) {
        StravaHelper helper = StravaHelper.getInstance();

        boolean bikeNeedsSync = helper.NeedsSyncForBike(mBike);

        // showLoader also acts as a force flag: true syncs in any case, while false syncs only
        // when the helper reports the bike as due. The silent call from onCreate therefore adds no
        // extra sync.
        if (showLoader || bikeNeedsSync) {
            helper.SyncBikeWithCompletion(mBike,
                    new StravaHelper.StravaNetworkCompletion<Gear>() {

                        @Override
                        public void onCallSuccess(final Gear response) {
                            // The response is handed to the UI thread because onStravaBikeSelected
                            // updates views.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // reselect same bike for updated mileage
                                    onStravaBikeSelected(response);
                                }
                            });
                        }

                        @Override
                        public void onCallError(String errorMessage, int errorCode) {

                            // A 401 starts authentication again; every other code shows the
                            // helper's error message.
                            switch (errorCode) {
                                // need to get access token
                                case 401:
                                    authenticateStrava();
                                    break;
                                default:
                                    displayStravaError(errorMessage);
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * Receives a Strava gear, either after the user picks one or after a sync. The gear distance
     * is in meters and is converted to whichever unit the switch currently shows.
     */
    @Override
    protected void onStravaBikeSelected(Gear gear) {

        // update mileage view
        boolean isMetric = mMileageUnits.isChecked();

        String mileageText;

        if (!isMetric) {

            // Miles use the helper's conversion and are formatted with one decimal in the default
            // locale, like every other mileage value here.
            double miles = StravaHelper.getInstance()
                    .getMilesFromMeters(gear.getDistance());

            mileageText = String.format(Locale.getDefault(),
                    "%.1f",
                    miles);
        } else {

            // Kilometers with one decimal, as miles: 12,345 m shows "12.3".
            double kilometers = gear.getDistance() / 1000.0;

            // Display format with 1 decimal point
            mileageText = String.format(Locale.getDefault(),
                    "%.1f",
                    kilometers);
        }

        mMileage.setText(mileageText);

        // Disable change since mileage is linked to strava
        mMileage.setEnabled(false);

        // update strava id
        mBike.setStravaId(gear.getID());
        // The link id and timestamp are set on the in-memory bike in both modes, so a new bike
        // carries them when Next inserts it.
        mBike.setStravaLastUpdate(new Date());

        // persist if editing bike
        if (mEditMode) {
            // Only an existing bike is written now and flagged for upload; a new bike is saved
            // later by the Next button.
            mBike.setNeedsUpload(true);
            mBike.update();
        }

        // update visibility of link button, show sync button
        mStravaLinkButton.setVisibility(mBike.getStravaId() == null
                ? View.VISIBLE : View.GONE);

        // If the gear has no id, the bike stays unlinked and the link button remains visible.
        mStravaSyncButton.setVisibility(mBike.getStravaId() != null
                ? View.VISIBLE : View.GONE);
    }

    //endregion

    //region Listeners

    private final CompoundButton.OnCheckedChangeListener mOnMileageChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                    // isPressed filters out programmatic setChecked calls, such as the one in
                    // buildLayout, so only a user tap converts the value.
                    if (!compoundButton.isPressed()) {
                        return;
                    }

                    // Conversion applies only to Strava-linked bikes, whose number came from
                    // Strava; for a manual bike the typed number is kept and only the unit
                    // changes.
                    if (mBike == null || mBike.getStravaId() == null) {
                        return;
                    }

                    String mileageStr = mMileage.getText().toString();

                    if (!TextUtils.isEmpty(mileageStr)) {
                        double mileage = NumberUtils.StringToDouble(mileageStr);

                        // isChecked already holds the new state: unchecked means the user moved to
                        // miles, so the current text is read as kilometers.
                        if (!mMileageUnits.isChecked()) {

                            // switching to miles, do conversion
                            double convertedMileage =
                                    StravaHelper.getInstance()
                                            .getMilesFromKilometers(mileage);

                            // The converted value is written back with one decimal in the default
                            // locale, matching the other mileage text.
                            mMileage.setText(String.format(
                                    Locale.getDefault(),
                                    "%.1f",
                                    convertedMileage));
                        } else {

                            // switching to kilometers, do conversion
                            double convertedMileage =
                                    StravaHelper.getInstance()
                                            .getKilometersFromMiles(mileage);

                            mMileage.setText(String.format(
                                    Locale.getDefault(),
                                    "%.1f",
                                    convertedMileage));
                        }
                    }
                }
            };

    private final View.OnClickListener mNextListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The stash is read again if mBike is null.
            if (mBike == null) {
                mBike = FeedbackApplication.getStashBike();
            }

            // Validation runs first, and its result decides whether anything is saved.
            if (isValid()) {

                String weightText = mWeight.getText().toString();

                // Weight and its unit are stored only when text was entered; an empty field keeps
                // the bike's previous weight.
                if (!TextUtils.isEmpty(weightText)) {

                    mBike.setWeight(NumberUtils.StringToDouble(weightText));

                    mBike.setWeightUnit(!mWeightUnits.isChecked()
                            ? BikeStatsActivity.this.getString(R.string.weight_unit_pound)
                            : BikeStatsActivity.this.getString(R.string.weight_unit_gram));
                }

                if (mEditMode) {
                    // The bike is updated before the mileage check, so weight changes persist even
                    // when no new entry is written.
                    BikeHelper.getInstance().updateBike(mBike);

                    String mileageText = mMileage.getText().toString();
                    // The unit string comes from the switch and is used both for the comparison
                    // and for any new entry.
                    String mileageUnit = !mMileageUnits.isChecked()
                            ? BikeStatsActivity.this.getString(R.string.mileage_unit_mile)
                            : BikeStatsActivity.this.getString(R.string.mileage_unit_kilometer);

                    // create new mileage entry if mileage changed
                    if (!TextUtils.isEmpty(mileageText) &&
                            (mLatestMileageEntry == null ||
                                    !mileageText.equals(String.format(Locale.getDefault(),
                                            "%.1f", mLatestMileageEntry.getMileage())) ||
                                    !mileageUnit.equals(mLatestMileageEntry.getMileageUnit()))) {

                        // A new entry is added only when the text differs from the baseline
                        // formatted the same way, or when the unit differs. For example, a
                        // baseline of 1234.56 shows as 1234.6, so saving 1234.6 with the same unit
                        // adds nothing, while 1234.7 adds an entry. With no baseline, any
                        // non-empty text adds one.
                        MileageEntry mileageEntry = new MileageEntry();
                        mileageEntry.setDateEntered(new Date());
                        mileageEntry.setMileage(NumberUtils.StringToDouble(mileageText));
                        mileageEntry.setMileageUnit(mileageUnit);
                        mileageEntry.setBikeId(mBike.getId());

                        mileageEntry.setNeedsAddition(true);
                        FeedbackApplication.mileageEntryDao.insert(mileageEntry);
                    }

                    // The edited bike becomes the current bike, and RESULT_OK is returned to the
                    // caller before the screen closes with the slide animation.
                    FeedbackApplication.setCurrentBike(mBike);
                    BikeStatsActivity.this.setResult(RESULT_OK);
                    BikeStatsActivity.this.finish();
                    BikeStatsActivity.this.overridePendingTransition(
                            R.anim.push_right_in, R.anim.push_right_out);

                } else {
                    // Adding requires a current user. Without one, nothing is saved and no result
                    // is set, but the screen still goes to MainActivity.
                    User currentUser = UserHelper.getInstance().getCurrentUser();

                    if (currentUser != null) {
                        mBike.setUserId(currentUser.getId());
                        mBike.setNeedsAddition(true);
                        // The bike is inserted before its mileage entry so the entry can take the
                        // bike's id.
                        FeedbackApplication.bikeDao.insert(mBike);

                        String mileageText = mMileage.getText().toString();

                        // mLatestMileageEntry is only set in edit mode, so here it is null and any
                        // non-empty mileage creates the first entry.
                        if (!TextUtils.isEmpty(mileageText) &&
                                (mLatestMileageEntry == null ||
                                        !mileageText.equals(mLatestMileageEntry
                                                .getMileage().toString()))) {

                            MileageEntry mileageEntry = new MileageEntry();
                            mileageEntry.setDateEntered(new Date());
                            mileageEntry.setMileage(NumberUtils.StringToDouble(mileageText));
                            mileageEntry.setMileageUnit(!mMileageUnits.isChecked()
                                    ? BikeStatsActivity.this.getString(R.string.mileage_unit_mile)
                                    : BikeStatsActivity.this.getString(R.string.mileage_unit_kilometer));

                            mileageEntry.setBikeId(mBike.getId());

                            mileageEntry.setNeedsAddition(true);
                            FeedbackApplication.mileageEntryDao.insert(mileageEntry);
                            // The new bike becomes the current bike only inside this branch, when
                            // a mileage entry was written.
                            FeedbackApplication.setCurrentBike(mBike);
                        }

                        BikeHelper.getInstance().addBike(mBike);

                        BikeStatsActivity.this.setResult(RESULT_OK);
                    }

                    // NEW_TASK with CLEAR_TOP brings MainActivity forward and clears any
                    // activities stacked above an existing instance of it.
                    Intent intent = new Intent(BikeStatsActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    BikeStatsActivity.this.startActivity(intent);
                    BikeStatsActivity.this.finish();
                }
            }
        }
    };

    private final View.OnClickListener mSyncStravaBikeListener =
            new View.OnClickListener() {
                public void onClick(View view) {

                    // Without a token, a two-item dialog appears: position 0, log in, starts
                    // authentication, and position 1, cancel, only closes it. With a token, a
                    // linked bike is force-synced with the loader and an unlinked one asks Strava
                    // for bikes to link.
                    if (TextUtils.isEmpty(FeedbackPreferences.getInstance()
                            .getStravaToken())) {

                        // need to authenticate
                        // show dialog with log in option
                        final FeedbackListAlertDialog alertDialog =
                                new FeedbackListAlertDialog(
                                        BikeStatsActivity.this,
                                        getString(R.string.strava_login),
                                        "You must log in to strava to sync bike information",
                                        new String[]{
                                                getString(R.string.log_in),
                                                getString(R.string.alert_dialog_cancel)
                                        }, false);

                        // Any tap closes the dialog first; only position 0 has a further action.
                        alertDialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                alertDialog.dismiss();

                                switch (position) {
                                    case 0:
                                        authenticateStrava();
                                        break;
                                }
                            }
                        });

                        alertDialog.show();

                    } else if (mBike.getStravaId() != null) {
                        // do sync
                        syncStravaBike(true);
                    } else {
                        // request bike to sync with from strava
                        requestStravaBikes();
                    }
                }
            };

    private final View.OnClickListener mLinkStravaBikeListener =
            new View.OnClickListener() {
                public void onClick(View view) {


                    // Unlike the sync button, a missing token here goes straight to authentication
                    // with no dialog.
                    if (TextUtils.isEmpty(FeedbackPreferences.getInstance()
                            .getStravaToken())) {

                        // need to authenticate
                        authenticateStrava();

                    } else {

                        // request bike from strava
                        requestStravaBikes();

                    }
                }
            };

    //endregion
}
