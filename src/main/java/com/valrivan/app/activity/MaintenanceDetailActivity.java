/*
 * Screen for adding a maintenance record to a bike or editing an existing one. onCreate reads edit
 * mode, record id and maintenance type from saved state or intent extras, then runs initControls,
 * initListeners, initActionBar and buildLayout in that order, because the later steps use the
 * views looked up first. In edit mode the record is loaded from the database by id; in add mode it
 * comes from the application's stash. Save runs isValid to copy the form into the m* input fields,
 * offers a reminder or save-and-return choice, and saveActivity then writes locally and, for
 * edits, sends the change through the network client. The hasLoaded flag set in onResume makes the
 * spinner listener ignore selections until the screen has been built.
 */
package com.valrivan.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.adapter.spinner.SubTypeAdapter;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.helper.ComponentHelper;
import com.valrivan.app.helper.MaintenanceHelper;
import com.valrivan.app.model.maintenance.MaintenanceDto;
import com.valrivan.app.network.client.MaintenanceClient;
import com.valrivan.app.utility.date.DateUtility;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.view.button.FeedbackButton;
import com.valrivan.app.view.dialog.FeedbackListAlertDialog;

import greenDao.Bike;
import greenDao.Maintenance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MaintenanceDetailActivity extends FeedbackActivity
{
    /**
     * Request code for MaintenanceReminderActivity; onActivityResult acts only when this request
     * comes back with RESULT_OK.
     */
    private static final int REQUEST_CODE_REMINDER = 1000;
    /**
     * Database id of the record being edited; read from extras or saved state and used only by
     * buildLayout in edit mode.
     */
    private long mMaintenanceId;
    /**
     * Maintenance type passed in by the caller; buildLayout gives it to ComponentHelper to get the
     * sub type entries for the spinner.
     */
    private String mMaintenanceType;
    /**
     * Spinner label that reveals the free-text sub type field; loaded in onCreate before
     * buildLayout, isValid and the spinner listener compare against it.
     */
    private String OTHER_SUB_TYPE;

    // Stores the current maintenance object
    private Maintenance mMaintenance;
    /**
     * True when editing an existing record; it selects the title, header text, delete button
     * visibility, the bike used for mileage and the branch taken in saveActivity.
     */
    private boolean mEditMode;

    /**
     * Spinner entries: the component sub types with the "choose" prompt inserted at index 0, so
     * spinner positions and list indices match.
     */
    private ArrayList<String> mMaintenanceSubTypes;
    private ArrayAdapter<String> mAdapter;

    // UI Elements

    private AppCompatTextView mHeaderText;
    private AppCompatTextView mMileageAtText;
    /**
     * Shows the single validation message chosen by isValid; hidden when the form is valid.
     */
    private AppCompatTextView mErrorText;
    private AppCompatSpinner mSubTypeSpinner;
    private AppCompatEditText mOtherSubTypeEditText;
    private AppCompatEditText mMaintenanceDateEditText;
    private AppCompatEditText mWhatWasDoneEditText;
    private AppCompatEditText mDescriptionEditText;

    private AppCompatButton mSaveButton;
    private FeedbackButton mDeleteButton;

    /**
     * Inner container that adjustContainerPosition moves below either the spinner or the
     * other-type text field.
     */
    private RelativeLayout mLayoutContainer;
    /**
     * Outer container that takes focus at startup so no input field starts focused.
     */
    private RelativeLayout mOuterLayoutContainer;

    // These hold the form inputs
    private String mSubType;
    /**
     * Copies of the form input taken by isValid and read by saveActivity; they only hold current
     * values after isValid has run.
     */
    private String mMaintenanceDate;
    private String mWhatWasDone;
    private String mDescription;

    /**
     * Shared calendar seeded from the date field before the picker opens; when the field holds no
     * valid date it keeps its last value, the current date at first.
     */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * Becomes true in onResume; until then the spinner listener returns early, so selections made
     * while the screen is built do not change the layout through it.
     */
    private boolean hasLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_detail);

        // Saved state wins over the intent so a recreated screen keeps the mode, id and type it
        // started with.
        if (savedInstanceState != null)
        {
            // Edit mode
            mEditMode = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
            mMaintenanceId = savedInstanceState.getLong(getString(R.string.intent_maintenance_id));
            mMaintenanceType = savedInstanceState.getString(getString(R.string.intent_maintenance_type));
        }
        else
        {
            // On a fresh start the values come from the launching intent; with no extras they stay
            // false, 0 and null, which means add mode.
            Bundle bundle = this.getIntent().getExtras();

            if (bundle != null)
            {
                // Edit mode
                mEditMode = bundle.getBoolean(getString(R.string.intent_edit_mode));
                mMaintenanceId = bundle.getLong(getString(R.string.intent_maintenance_id));
                mMaintenanceType = bundle.getString(getString(R.string.intent_maintenance_type));
            }
        }
        // Must be loaded before buildLayout, which compares sub types against it.
        OTHER_SUB_TYPE = getString(R.string.other_sub_type);

        // Views must be looked up before listeners, title and layout use them.
        initControls();
        initListeners();
        initActionBar();
        buildLayout();
        // Put focus on non-input part of the screen
        mSubTypeSpinner.requestFocusFromTouch();
        mOuterLayoutContainer.requestFocusFromTouch();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // From here on, spinner selections show or hide the other-type field.
        hasLoaded = true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Only add mode plays the slide-out animation; edit mode keeps the default transition.
        if (!mEditMode)
        {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the reminder screen closes this one, passing RESULT_OK on
        // to whoever started it.
        if ((resultCode == RESULT_OK) && (requestCode == REQUEST_CODE_REMINDER))
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Init UI element controls
     */
    private void initControls()
    {
        // Each cast must match the view type declared for that id in activity_maintenance_detail.
        mHeaderText = (AppCompatTextView) findViewById(R.id.header_grey_text);
        mErrorText = (AppCompatTextView) findViewById(R.id.activity_maintenance_detail_error);

        mSaveButton = (AppCompatButton) findViewById(R.id.activity_maintenance_detail_save_button);
        mDeleteButton = (FeedbackButton) findViewById(R.id.activity_maintenance_detail_delete_button);
        mSubTypeSpinner = (AppCompatSpinner) findViewById(R.id.activity_maintenance_detail_sub_type_spinner);
        mOtherSubTypeEditText = (AppCompatEditText) findViewById(R.id.activity_maintenance_detail_other_edit_text);
        mMaintenanceDateEditText = (AppCompatEditText) findViewById(R.id.activity_maintenance_detail_date_edit_text);
        mWhatWasDoneEditText = (AppCompatEditText) findViewById(R.id.activity_maintenance_detail_done_edit_text);
        mDescriptionEditText = (AppCompatEditText) findViewById(R.id.activity_maintenance_detail_description_edit_text);
        mMileageAtText = (AppCompatTextView) findViewById(R.id.activity_maintenance_detail_mileage_at);

        mLayoutContainer = (RelativeLayout) findViewById(R.id.activity_maintenance_detail_container);
        mOuterLayoutContainer = (RelativeLayout) findViewById(R.id.activity_maintenance_detail_outer_container);


    }

    /**
     * Init listeners
     */
    private void initListeners()
    {
        mSaveButton.setOnClickListener(mSaveButtonListener);
        mDeleteButton.setOnClickListener(mDeleteButtonListener);
        mSubTypeSpinner.setOnItemSelectedListener(mSubTypeSelectedListener);
        mSubTypeSpinner.setOnTouchListener(mSubTypeTouchListener);

        // The date field takes no typed input; TYPE_NULL with the touch listener leaves the date
        // picker as the way to set it.
        mMaintenanceDateEditText.setOnTouchListener(mTouchListener);
        mMaintenanceDateEditText.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Create the custom Action Bar
     */
    private void initActionBar()
    {
        // Customize ActionBar
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowHomeEnabled(true);

        // Title text depends only on edit mode.
        setActionBarTitle(actionbar, getString(mEditMode ? R.string.action_bar_title_edit_maintenance : R.string.action_bar_title_add_maintenance));
    }

    /**
     * Build the layout
     */
    private void buildLayout()
    {
        // Manually set the first element of the sub type item to prompt the choice
        mMaintenanceSubTypes = ComponentHelper.getInstance().getAllComponentsSubTypes(mMaintenanceType);
        String choose = getString(R.string.choose_maintenance_sub_type);
        // With the prompt at index 0 it is the default selection, and isValid rejects it, so a sub
        // type must be picked.
        mMaintenanceSubTypes.add(0, choose);

        // SubTypeAdapter draws each entry with the spinner_item_component layout.
        mAdapter = new SubTypeAdapter(this, R.layout.spinner_item_component, mMaintenanceSubTypes);
        mSubTypeSpinner.setAdapter(mAdapter);

        if (mEditMode)
        {
            // Show the Delete Button only for edit mode
            // Disable the Delete Button for add new mode
            mHeaderText.setText(getString(R.string.header_text_edit_maintenance_detail));
            mDeleteButton.setVisibility(View.VISIBLE);
            // Find the Maintenance object in the database and start populating the layout
            this.mMaintenance = MaintenanceHelper.getInstance().findEntityWithId(mMaintenanceId);

            // If no row matches the id the form stays empty and mMaintenance stays null;
            // saveActivity then falls back to the stash.
            if (mMaintenance != null)
            {
                // Bind the data with UI elements
                mDescriptionEditText.setText(mMaintenance.getSummary());
                mWhatWasDoneEditText.setText(mMaintenance.getWhatWasDone());
                if (mMaintenance.getDateOfMaintenance() != null)
                {
                    // Show the maintenance date
                    SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(getString(R.string.fb_activity_date_format));
                    mMaintenanceDateEditText.setText(DATE_FORMATTER.format(mMaintenance.getDateOfMaintenance()));
                }

                String subType = MaintenanceHelper.getInstance().getMaintenanceSubType(mMaintenance);
                // A stored sub type not among the known entries is treated as free text: the
                // spinner moves to the Other entry and the text field shows it.
                if (!mMaintenanceSubTypes.contains(subType))
                {
                    mSubTypeSpinner.setSelection(mMaintenanceSubTypes.indexOf(OTHER_SUB_TYPE));
                    mOtherSubTypeEditText.setText(subType);
                    mOtherSubTypeEditText.setVisibility(View.VISIBLE);
                    adjustContainerPosition(R.id.activity_maintenance_detail_other_edit_text);
                }
                else
                {
                    // Known sub type: select it, clear the free-text field and hide it; INVISIBLE
                    // keeps its space in the layout.
                    mSubTypeSpinner.setSelection(mMaintenanceSubTypes.indexOf(subType));
                    mOtherSubTypeEditText.setText("");
                    mOtherSubTypeEditText.setVisibility(View.INVISIBLE);
                    adjustContainerPosition(R.id.activity_maintenance_detail_sub_type_spinner);
                }
            }
        }
        else
        {
            // Retrieve the maintenance object from the stash
            this.mMaintenance = FeedbackApplication.getStashMaintenance();
            mDeleteButton.setVisibility(View.GONE);
            mHeaderText.setText(getString(R.string.header_text_add_maintenance_detail));
        }
        // Runs after the date field is filled, because the mileage label is derived from that
        // text.
        updateMileageText();
    }

    /**
     * {@link OnClickListener} for saving a new / existing maintenance item when user clicks the Save button
     */
    private final OnClickListener mSaveButtonListener = v ->
    {
        // Hide soft keyboard
        hideKeyboard();

        // isValid fills mSubType, mMaintenanceDate, mWhatWasDone and mDescription, which
        // saveActivity reads, so it must run before any save.
        if (isValid())
        {
            // The order of these three labels must match the switch cases below: 0 reminder, 1
            // save and return, 2 cancel.
            final FeedbackListAlertDialog saveMaintenanceAlert = new FeedbackListAlertDialog(MaintenanceDetailActivity.this, null, null, new String[]{getString(R.string.alert_dialog_set_maintenance_reminder), getString(R.string.alert_dialog_save_and_return), getString(R.string.alert_dialog_cancel)});
            saveMaintenanceAlert.mListView.setOnItemClickListener((parent, view, position, id) ->
            {
                saveMaintenanceAlert.dismiss();

                switch (position)
                {
                    // Save the maintenance and set reminder
                    case 0:
                        // Record is saved first, then the reminder screen opens with a request
                        // code that onActivityResult checks.
                        saveActivity();
                        startActivityForResult(new Intent(MaintenanceDetailActivity.this, MaintenanceReminderActivity.class), REQUEST_CODE_REMINDER);
                        break;
                    // Save the maintenance and return
                    case 1:
                        saveActivity();
                        break;
                    // Cancel falls through to default and does nothing; the record stays unsaved
                    // and the form stays open.
                    case 2:
                        // Cancelled. Do nothing
                    default:
                }
            });
            saveMaintenanceAlert.show();
        }
    };

    /**
     * {@link OnClickListener} for deleting an existing maintenance item when user clicks the Delete button
     */
    private final OnClickListener mDeleteButtonListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Two options: position 0 deletes, position 1 cancels.
            final FeedbackListAlertDialog deleteAlert = new FeedbackListAlertDialog(MaintenanceDetailActivity.this, getString(R.string.alert_dialog_warning), getString(R.string.alert_dialog_delete_this_maintenance), new String[]{getString(R.string.alert_dialog_delete), getString(R.string.alert_dialog_cancel)});
            deleteAlert.mListView.setOnItemClickListener((parent, view, position, id) ->
            {
                deleteAlert.dismiss();

                switch (position)
                {
                    // Delete the maintenance and return
                    case 0:
                        // Removal goes through MaintenanceHelper, with no local change made here;
                        // then the records screen is brought back.
                        MaintenanceHelper.getInstance().deleteMaintenanceOnNetwork(mMaintenance);
                        FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_delete_maintenance));
                        Intent intent = new Intent(MaintenanceDetailActivity.this, MaintenanceRecordsActivity.class);
                        // CLEAR_TOP closes activities above an existing records screen in the
                        // task, and SINGLE_TOP reuses that instance instead of creating another.
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;
                    case 1:
                        // Cancelled. Do nothing
                    default:
                }
            });
            deleteAlert.show();
        }
    };


    /**
     * {@link OnTouchListener} for showing date picker dialog
     */
    private final OnTouchListener mTouchListener = new OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Only the initial press opens the picker; other touch events go to the view's own
            // handler.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                String dateText = mMaintenanceDateEditText.getText().toString();
                if (DateUtility.isValidDate(dateText))
                {
                    // Text is read as month/day/year: "M/D/Y" sets year Y, month M−1 because
                    // Calendar months start at zero, and day D.
                    String[] date = dateText.split("/");
                    calendar.set(Calendar.YEAR, Integer.parseInt(date[2]));
                    calendar.set(Calendar.MONTH, Integer.parseInt(date[0]) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[1]));

                    new DatePickerDialog(MaintenanceDetailActivity.this, mDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
                else
                {
                    // Unparsable text is cleared and the picker opens on the calendar's current
                    // value.
                    mMaintenanceDateEditText.setText("");
                    new DatePickerDialog(MaintenanceDetailActivity.this, mDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
                // Returning false leaves the touch unconsumed so the view still handles it.
                return false;
            }
            return v.onTouchEvent(event);
        }
    };

    /**
     * {@link DatePickerDialog.OnDateSetListener} for responding to the user's date selection
     */
    private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
    {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            // Picker months start at zero, so one is added; there is no zero padding, so month
            // index 0 and day 5 of year Y become "1/5/Y". The mileage label follows the new date.
            mMaintenanceDateEditText.setText(String.format(Locale.getDefault(), "%d/%d/%d", monthOfYear + 1, dayOfMonth, year));
            updateMileageText();
        }
    };

    /**
     * {@link OnItemSelectedListener} for responding to the user's sub type selection
     */
    private final OnItemSelectedListener mSubTypeSelectedListener = new OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            if (!hasLoaded)
            {
                return;
            }

            // Positions include the prompt at 0, so they line up with indexOf on the same list.
            if (position == mMaintenanceSubTypes.indexOf(OTHER_SUB_TYPE))
            {
                // Display Other Sub Type EditText
                adjustContainerPosition(R.id.activity_maintenance_detail_other_edit_text);
                // Field is shown and focused so the user can type the custom sub type directly.
                mOtherSubTypeEditText.setVisibility(View.VISIBLE);
                mOtherSubTypeEditText.requestFocus();
            }
            else
            {
                // Any other choice hides the free-text field and moves the container back under
                // the spinner.
                mOtherSubTypeEditText.setVisibility(View.INVISIBLE);
                adjustContainerPosition(R.id.activity_maintenance_detail_sub_type_spinner);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    };

    /**
     * {@link OnTouchListener} for hiding keyboard if user touches the sub type spinner
     */
    private final OnTouchListener mSubTypeTouchListener = (View v, MotionEvent event) ->
    {
        // Returning false lets the spinner still open after the keyboard is hidden.
        hideKeyboard();
        return false;
    };

    /**
     * Validate the form input fields
     *
     * @return If the fields are valid or not
     */
    private boolean isValid()
    {
        // Checks run in a fixed order and each failure overwrites errorText, so only the last
        // failing check's message shows; with an empty date and no sub type the sub type message
        // wins, and an empty date shows the required message rather than the format one.
        boolean isValid = true;
        String errorText = "";

        // Only read text input fields on validate
        // The spinner will always return a value for the current selection
        mSubType = mSubTypeSpinner.getSelectedItem().toString();
        mMaintenanceDate = mMaintenanceDateEditText.getText().toString();
        mWhatWasDone = mWhatWasDoneEditText.getText().toString();
        mDescription = mDescriptionEditText.getText().toString();


        // With Other chosen the free text becomes the sub type; an empty entry is caught by the
        // blank check below.
        if (mSubType.equals(OTHER_SUB_TYPE))
        {
            mSubType = mOtherSubTypeEditText.getText().toString();
        }

        if (!DateUtility.isValidDate(mMaintenanceDate))
        {
            errorText = getString(R.string.validation_date_format);
            isValid = false;
        }

        // All fields but one are required
        if (mWhatWasDone.trim().length() == 0)
        {
            errorText = getString(R.string.validation_maintenance_done_required);
            isValid = false;
        }
        if (mMaintenanceDate.trim().length() == 0)
        {
            errorText = getString(R.string.validation_maintenance_date_required);
            isValid = false;
        }
        // Rejects both the untouched prompt entry and a blank custom sub type.
        if (mSubType.equals(getString(R.string.choose_maintenance_sub_type)) || (mSubType.trim().length() == 0))
        {
            // Default Item hasn't been changed
            errorText = getString(R.string.validation_maintenance_sub_type_required);
            isValid = false;
        }


        // Error label is shown or cleared on every call, so a fixed form hides the old message.
        if (!isValid)
        {
            mErrorText.setText(errorText);
            mErrorText.setVisibility(View.VISIBLE);
        }
        else
        {
            mErrorText.setText("");
            mErrorText.setVisibility(View.INVISIBLE);
        }

        return isValid;

    }

    /**
     * Parses the date field with the resource pattern; since the fallback is the current time,
     * unreadable text would save as now, while isValid rejects empty or invalid dates before any
     * save.
     */
    private Date getMaintenanceDate()
    {
        Date toReturn;
        SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(getString(R.string.fb_activity_date_format));
        /*
         * Fall back to the current date if the text can't be parsed
         */
        try
        {
            toReturn = DATE_FORMATTER.parse(mMaintenanceDateEditText.getText().toString());
            if (toReturn == null)
            {
                toReturn = new Date();
            }
        }
        catch (ParseException exception)
        {
            toReturn = new Date();
        }
        return toReturn;
    }

    /**
     * Edit mode measures mileage on the record's own bike; add mode uses the application's current
     * bike. In either case a missing bike or record, or an empty date field, clears the label.
     */
    private void updateMileageText()
    {
        Date maintenanceDate;

        if (mEditMode)
        {
            if ((mMaintenance != null) && (!TextUtils.isEmpty(mMaintenanceDateEditText.getText())))
            {
                maintenanceDate = getMaintenanceDate();
                mMileageAtText.setText(BikeHelper.getInstance().mileageTextAtDate(mMaintenance.getBike(), maintenanceDate));
            }
            else
            {
                mMileageAtText.setText("");
            }
        }
        else
        {
            Bike bike = FeedbackApplication.getCurrentBike();

            if ((bike != null) && (!TextUtils.isEmpty(mMaintenanceDateEditText.getText())))
            {
                maintenanceDate = getMaintenanceDate();
                mMileageAtText.setText(BikeHelper.getInstance().mileageTextAtDate(bike, maintenanceDate));
            }
            else
            {
                mMileageAtText.setText("");
            }
        }
    }

    /**
     * Replaces the container's layout params with full width, wrapped height and one BELOW rule,
     * so rules or margins from the layout file are dropped.
     */
    private void adjustContainerPosition(int alignTo)
    {
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parms.addRule(RelativeLayout.BELOW, alignTo);

        mLayoutContainer.setLayoutParams(parms);
    }

    /**
     * Save the fields in the current entity item to database and close this screen
     */
    private void saveActivity()
    {
        // Handle cases that mMaintenance is null but can be retrieved from the stash
        if (mMaintenance == null)
        {
            mMaintenance = FeedbackApplication.getStashMaintenance();
        }

        // Expecting mMaintenance to not be null, fail fast and return to previous view.
        if (mMaintenance == null)
        {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Set the maintenance fields
        mMaintenance.setDateOfMaintenance(getMaintenanceDate());
        // Values come from the last isValid call, not from the views directly.
        mMaintenance.setSummary(mDescription);
        mMaintenance.setWhatWasDone(mWhatWasDone);
        mMaintenance.setSubType(mSubType);

        // Both modes need a current bike: edit mode sends the update under it and add mode takes
        // its id.
        Bike currentBike = FeedbackApplication.getCurrentBike();
        // No Current Bike is found. Return to previous view for user to try again
        if (currentBike == null)
        {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (mEditMode)
        {
            FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_edit_maintenance));
            // Save the maintenance item to Database
            mMaintenance.setNeedsUpload(true);
            // Local row is written and flagged for upload before the network call, so the edit is
            // kept even if the call fails.
            mMaintenance.update();
            // Stash is cleared so a later add does not reuse this record.
            FeedbackApplication.setStashMaintenance(null);

            // Request is asynchronous; this screen finishes right after starting it and the
            // callbacks run later.
            MaintenanceClient.getInstance().updateMaintenance(currentBike, mMaintenance.getApiId(), new MaintenanceDto(mMaintenance), new Callback<MaintenanceDto>()
            {
                @Override
                public void success(final MaintenanceDto updatedDto, final Response response)
                {
                    // On success the record is rebuilt from the server's reply, its upload flag
                    // cleared and stored again.
                    mMaintenance = MaintenanceHelper.mapDto(updatedDto);
                    mMaintenance.setNeedsUpload(false);
                    mMaintenance.update();
                }

                @Override
                public void failure(final RetrofitError error)
                {
                    // On failure the error is only logged; the local row keeps its upload flag
                    // set.
                    FeedbackApplication.LogRetrofitError(error);
                }
            });
            // Return to the previous screen
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_add_maintenance));
            // For new maintenance items, set bikeId before saving to database.
            mMaintenance.setBikeId(currentBike.getId());
            // New records are only flagged for addition and inserted locally; no network call is
            // made here.
            mMaintenance.setNeedsAddition(true);
            FeedbackApplication.maintenanceDao.insert(mMaintenance);
            FeedbackApplication.setStashMaintenance(null);

            setResult(RESULT_OK);

            // Redirect to the main screen
            Intent intent = new Intent(MaintenanceDetailActivity.this, MainActivity.class);
            // Returns to the main screen, closing activities above an existing one and reusing it.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Same keys onCreate reads, so mode, id and type survive recreation.
        outState.putBoolean(getString(R.string.intent_edit_mode), mEditMode);
        outState.putLong(getString(R.string.intent_maintenance_id), mMaintenanceId);
        outState.putString(getString(R.string.intent_maintenance_type), mMaintenanceType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores mode and type after onCreate has already read them from the same bundle; the id
        // is not restored here.
        this.mEditMode = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
        this.mMaintenanceType = savedInstanceState.getString(getString(R.string.intent_maintenance_type));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // No items are added; returning true still allows the menu to show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Up arrow behaves like Back, including the add-mode slide animation.
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
