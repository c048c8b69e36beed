/*
 * Collects the subtype and date added for a component that an earlier screen stashed in
 * FeedbackApplication, then passes the component on to ComponentNameActivity. onCreate reads the
 * component type and edit flag from saved state or intent extras, and buildLayout fills the
 * spinner with that type's subtypes behind a prompt entry at index 0. In edit mode, buildLayout
 * also preloads the stashed component's date and subtype. The save listener runs isValid, which
 * fills mDateAdded and mSubType from the fields; it then parses the date, writes both values onto
 * the component, stashes it again and starts the next screen. If no component is stashed, the
 * activity finishes during setup.
 */
package com.valrivan.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.adapter.spinner.SubTypeAdapter;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.ComponentHelper;
import com.valrivan.app.utility.date.DateUtility;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;

import greenDao.Component;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Second activity of the component-related work flow:
 * ComponentTypeActivity -> ComponentSubTypeActivity -> ComponentNameActivity
 * <p/>
 * This controller also serves the edit component functionality.
 * <p/>
 * The intent passed into this controller must have string extra: getString(R.string.intent_component_type)
 * The intent passed into this controller must have boolean extra: getString(R.string.intent_edit_mode)
 */
public class ComponentSubTypeActivity extends FeedbackActivity {
    /**
     * Holds the date the picker opens on. The touch listener overwrites it from a valid field
     * value; otherwise it keeps its last values, which start as the time of construction.
     */
    private final Calendar calendar = Calendar.getInstance();
    private String mComponentType;
    private ArrayList<String> mComponentSubTypes;
    private boolean mEditMode = false;
    private ArrayAdapter<String> mAdapter;

    /**
     * Taken from the application stash in buildLayout and updated on save; the stash is how this
     * screen and its neighbours share the component.
     */
    private Component mComponent;
    /**
     * Filled by isValid from the date field; the save listener reads it only after isValid returns
     * true.
     */
    private String mDateAdded;
    /**
     * Filled by isValid with the spinner text, or with the free-text entry when the "other" item
     * is selected.
     */
    private String mSubType;
    /**
     * Label of the spinner item that reveals the free-text field. It is matched with equals and
     * indexOf, so it must equal the list entry exactly.
     */
    private String OTHER_SUB_TYPE;

    private AppCompatTextView mHeaderText;
    private AppCompatTextView mErrorText;
    private AppCompatButton mSaveButton;
    private AppCompatSpinner mSubTypeSpinner;
    private AppCompatEditText mDateAddedEditText;
    private AppCompatEditText mOtherSubTypeEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_sub_type);

        // restore component type and edit mode
        if (savedInstanceState != null) {
            // Saved state takes precedence over the intent; a missing key leaves the type null and
            // edit mode false.
            mComponentType = savedInstanceState.getString(getString(R.string.intent_component_type));
            mEditMode = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
        } else {
            // With no extras, mComponentType stays null and mEditMode stays false, so the screen
            // runs in add mode.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                mComponentType = bundle.getString(getString(R.string.intent_component_type));
                mEditMode = bundle.getBoolean(getString(R.string.intent_edit_mode));
            }
        }

        // set string resources
        OTHER_SUB_TYPE = getString(R.string.other_sub_type);

        // setup
        initControls();
        // initControls must run first because the listener, action bar and layout steps all use
        // the views it looks up.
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
    public void onBackPressed() {
        super.onBackPressed();

        if (!mEditMode) {
            // Only the add flow slides back to the right; edit mode keeps the default transition.
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    /**
     * Initialize controls
     */
    private void initControls() {
        mHeaderText = (AppCompatTextView) findViewById(R.id.header_grey_text);
        mErrorText = (AppCompatTextView) findViewById(R.id.activity_component_sub_type_error);
        mSaveButton = (AppCompatButton) findViewById(R.id.activity_component_sub_type_save_button);
        mSubTypeSpinner = (AppCompatSpinner) findViewById(R.id.activity_component_sub_type_spinner);
        mDateAddedEditText = (AppCompatEditText) findViewById(R.id.activity_component_sub_type_date_edit_text);
        mOtherSubTypeEditText = (AppCompatEditText) findViewById(R.id.activity_component_sub_type_other_edit_text);
    }

    /**
     * Initialize listeners
     */
    private void initListeners() {
        mSaveButton.setOnClickListener(mSaveButtonListener);
        mSubTypeSpinner.setOnItemSelectedListener(mSubTypeSelectedListener);
        mSubTypeSpinner.setOnTouchListener(mSubTypeTouchListener);
        mDateAddedEditText.setOnTouchListener(mTouchListener);
        // TYPE_NULL keeps the soft keyboard from editing the date, so the field changes only
        // through the date picker.
        mDateAddedEditText.setInputType(InputType.TYPE_NULL);
    }

    /**
     * Initialize action bar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        setActionBarTitle(actionBar, getString(mEditMode ?
                R.string.action_bar_title_edit_component : R.string.action_bar_title_add_component));
    }

    /**
     * Build the layout of the activity
     */
    private void buildLayout() {
        // initialize subtypes from the selected type
        mComponentSubTypes = ComponentHelper.getInstance().getAllComponentsSubTypes(mComponentType);
        // The prompt shifts every real subtype up by one position; isValid rejects it if it is
        // still selected on save.
        mComponentSubTypes.add(0, getString(R.string.choose_component_sub_type));

        // init drop down menu for subtypes based on the selected type
        mAdapter = new SubTypeAdapter(this, R.layout.spinner_item_component, mComponentSubTypes);
        mSubTypeSpinner.setAdapter(mAdapter);

        // close the activity if no component is stashed
        mComponent = FeedbackApplication.getStashComponent();
        // Without a stashed component there is nothing to edit or add to; the return stops the
        // edit-mode code below from using a null component.
        if (mComponent == null) {
            finish();
            return;
        }

        if (mEditMode) {
            mHeaderText.setText(getString(R.string.header_text_edit_component_details));

            // initialize date
            if (mComponent.getDateAdded() != null) {
                // The same format resource is used to parse the field on save, so the shown text
                // must round-trip through it.
                SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.fb_activity_date_format));
                mDateAddedEditText.setText(dateFormat.format(mComponent.getDateAdded()));
            }

            // initialize subtype
            String subType = ComponentHelper.getInstance().getComponentSubType(mComponent);
            // A saved subtype missing from the list came from the free-text entry, so the "other"
            // item is selected and the text is shown in its field.
            if (!mComponentSubTypes.contains(subType)) {
                mSubTypeSpinner.setSelection(mComponentSubTypes.indexOf(OTHER_SUB_TYPE));
                mOtherSubTypeEditText.setText(subType);
                mOtherSubTypeEditText.setVisibility(View.VISIBLE);
            } else {
                // Example: subtype "B" in the list ["prompt", "A", "B"] selects position 2, and
                // the free-text field is cleared and hidden.
                mSubTypeSpinner.setSelection(mComponentSubTypes.indexOf(subType));
                mOtherSubTypeEditText.setText("");
                mOtherSubTypeEditText.setVisibility(View.INVISIBLE);
            }
        } else {
            mHeaderText.setText(getString(R.string.header_text_add_component_details));
        }
    }

    /**
     * ON_TOUCH_LISTENER: for the date added field, opens a date picker.
     */
    private final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the initial press opens a picker; each ACTION_DOWN opens a new dialog.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // get current date in days/months/years
                String date = mDateAddedEditText.getText().toString();
                if (DateUtility.isValidDate(date)) {
                    // The field is split as month/day/year, the layout written by
                    // mDateSetListener. Example: "3/14/2015" gives year 2015, month index 2
                    // (Calendar months start at 0) and day 14.
                    String[] dateArray = date.split("/");
                    calendar.set(Calendar.YEAR, Integer.parseInt(dateArray[2]));
                    calendar.set(Calendar.MONTH, Integer.parseInt(dateArray[0]) - 1);
                    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArray[1]));

                    // show the date picker
                    DatePickerDialog datePickerDialog = new DatePickerDialog(ComponentSubTypeActivity.this, mDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                } else {
                    // reset date and use the calendar's current date
                    mDateAddedEditText.setText("");

                    // show the date picker
                    DatePickerDialog datePickerDialog = new DatePickerDialog(ComponentSubTypeActivity.this, mDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
                // Returning false leaves the press to the view's normal touch handling.
                return false;
            }
            // Other actions go to the view's own touch handling, and its result is returned.
            return v.onTouchEvent(event);
        }
    };

    /**
     * ON_DATE_SET_LISTENER: writes the picked date as month/day/year.
     */
    private final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based, hence the +1, and there is no zero padding.
            // Example: year 2015, month 2, day 5 gives "3/5/2015".
            mDateAddedEditText.setText(String.format("%d/%d/%d", month + 1, day, year));
        }
    };

    /**
     * ON_CLICK_LISTENER: for the save button.
     */
    private final View.OnClickListener mSaveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // hide soft keyboard
            hideKeyboard();

            // fall back to the stashed component
            if (mComponent == null) {
                // buildLayout already finishes without a stash, so this only re-reads the stash if
                // the field is null at click time.
                mComponent = FeedbackApplication.getStashComponent();
            }

            if (isValid()) {
                // save date
                SimpleDateFormat dateFormat = new SimpleDateFormat(ComponentSubTypeActivity.this.getString(R.string.fb_activity_date_format));
                Date date;
                try {
                    // If parsing throws or yields null, the component gets the current date
                    // instead.
                    date = dateFormat.parse(mDateAdded);
                    if (date == null) {
                        date = new Date();
                    }
                } catch (ParseException e) {
                    date = new Date();
                }

                mComponent.setDateAdded(date);
                mComponent.setSubType(mSubType);
                // The stash is written back because ComponentNameActivity reads the component from
                // there; only the edit flag travels in the intent.
                FeedbackApplication.setStashComponent(mComponent);

                // go to component name activity
                Intent intent = new Intent(ComponentSubTypeActivity.this, ComponentNameActivity.class);
                intent.putExtra(getString(R.string.intent_edit_mode), mEditMode);
                startActivity(intent);

                // animate activity
                ComponentSubTypeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        }
    };

    /**
     * ON_TOUCH_LISTENER: for the sub type spinners.
     */
    private final View.OnTouchListener mSubTypeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false lets the spinner still open after the keyboard is hidden.
            hideKeyboard();
            return false;
        }
    };

    /**
     * ON_ITEM_SELECTED_LISTENER: for the sub type spinners.
     */
    private final AdapterView.OnItemSelectedListener mSubTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Any position other than the "other" item hides the free-text field, including the
            // prompt at 0.
            if (position == mComponentSubTypes.indexOf(OTHER_SUB_TYPE)) {
                mOtherSubTypeEditText.setVisibility(View.VISIBLE);
            } else {
                mOtherSubTypeEditText.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Validate the input date, subtype, and other subtype.
     *
     * @return true if input is valid; false if otherwise
     */
    private boolean isValid() {
        // Each failing check overwrites errorText, so the last failure wins. Example: a blank date
        // first fails the format check, then is replaced by the "required" message.
        boolean isValid = true;
        String errorText = "";

        // validate date
        mDateAdded = mDateAddedEditText.getText().toString();
        // The spinner holds plain strings, so the text of the selected item is the subtype.
        mSubType = mSubTypeSpinner.getSelectedItem().toString();

        // validate date format
        if (!DateUtility.isValidDate(mDateAdded)) {
            isValid = false;
            errorText = getString(R.string.validation_date_format);
        }
        // validate date is not blank
        if (mDateAdded.trim().length() == 0) {
            isValid = false;
            errorText = getString(R.string.validation_date_added_required);
        }
        // validate subtype is not blank
        if (mSubType.equals(getString(R.string.choose_component_sub_type)) || mSubType.trim().length() == 0) {
            isValid = false;
            errorText = getString(R.string.validation_component_sub_type_required);
        }
        // use the text of the "other" subtype
        if (mSubType.equals(OTHER_SUB_TYPE)) {
            // Choosing "other" swaps in the typed text, so the "other" label itself is never saved
            // as the subtype.
            mSubType = mOtherSubTypeEditText.getText().toString();
            if (mSubType.trim().length() == 0) {
                isValid = false;
                errorText = getString(R.string.validation_component_sub_type_required);
            }
        }

        // show error text if invalid; hide it otherwise
        if (!isValid) {
            mErrorText.setText(errorText);
            mErrorText.setVisibility(View.VISIBLE);
        } else {
            mErrorText.setText("");
            mErrorText.setVisibility(View.INVISIBLE);
        }

        return isValid;
    }

    /**
     * Remember selected component subtypes, components, and edit mode
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The component itself is not saved here; it stays in the application stash. The saved
        // subtype list still includes the prompt at index 0.
        savedInstanceState.putString(getString(R.string.intent_component_type), mComponentType);
        savedInstanceState.putStringArrayList(getString(R.string.intent_component_sub_types), mComponentSubTypes);
        savedInstanceState.putBoolean(getString(R.string.intent_edit_mode), mEditMode);
    }

    /**
     * Restore selected component subtypes, components, and edit mode
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mComponentType = savedInstanceState.getString(getString(R.string.intent_component_type));
        // This runs after onStart, so it reassigns fields that onCreate already set from the same
        // bundle.
        mComponentSubTypes = savedInstanceState.getStringArrayList(getString(R.string.intent_component_sub_types));
        mEditMode = savedInstanceState.getBoolean(getString(R.string.intent_edit_mode));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the action bar menu without adding items; only the home button is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Home acts like back, so it gets the add-mode slide animation as well.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
