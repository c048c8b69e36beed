/*
 * Edits one maintenance reminder of the current bike, or adds a new one. onCreate picks the mode
 * from the extras: edit loads the reminder by id through ReminderHelper, and add creates a blank
 * one. The radio group chooses the kind, and its listener shows either the date field or the
 * mileage field. Save runs isValid and then saveReminder. saveReminder writes the fields, clears
 * those of the other kinds, inserts a new reminder or flags an edited one for upload, and stores
 * it. In edit mode it also sends the reminder to the server.
 */
package com.valrivan.app.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.ReminderHelper;
import com.valrivan.app.model.reminder.ReminderDto;
import com.valrivan.app.network.client.ReminderClient;
import com.valrivan.app.utility.date.DateUtility;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;

import greenDao.Bike;
import greenDao.Reminder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adds a reminder to the current bike, or edits the one with the intent's reminder id. A reminder
 * is due on a date, once at a mileage, or every time an interval of mileage is ridden.
 */
public class MaintenanceReminderActivity extends FeedbackActivity
{
	/**
	 * False when the intent has no extras, so a bare intent always means adding.
	 */
	private boolean mEditMode;
	private Reminder mReminder;

	private AppCompatTextView mHeaderText;
	private AppCompatTextView mErrorText;
	private AppCompatEditText mNameEditText;
	private AppCompatEditText mDescriptionEditText;
	private AppCompatEditText mDateEditText;
	private AppCompatEditText mMileageEditText;
	private RadioGroup mKindGroup;
	private AppCompatButton mSaveButton;

	/**
	 * The date the picker opens on: the time of creation at first, then the date in the field
	 * whenever that text is valid.
	 */
	private final Calendar mCalendar = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_reminder);

		Bundle lExtras = getIntent().getExtras();
		mEditMode = lExtras != null && lExtras.getBoolean(getString(R.string.intent_edit_mode));
		// In the edit branch lExtras cannot be null, since mEditMode is only true when it exists.
		mReminder = mEditMode ? ReminderHelper.getInstance().findEntityWithId(lExtras.getLong(getString(R.string.intent_reminder_id))) : new Reminder();
		// An unknown id gives no reminder, so the screen closes before any view is bound.
		if (mReminder == null)
		{
			finish();
			return;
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

	private void initControls()
	{
		mHeaderText = findViewById(R.id.header_grey_text);
		mErrorText = findViewById(R.id.activity_maintenance_reminder_error);
		mNameEditText = findViewById(R.id.activity_maintenance_reminder_name_edit_text);
		mDescriptionEditText = findViewById(R.id.activity_maintenance_reminder_description_edit_text);
		mDateEditText = findViewById(R.id.activity_maintenance_reminder_date_edit_text);
		mMileageEditText = findViewById(R.id.activity_maintenance_reminder_mileage_edit_text);
		mKindGroup = findViewById(R.id.activity_maintenance_reminder_kind_group);
		mSaveButton = findViewById(R.id.activity_maintenance_reminder_save_button);
	}

	private void initListeners()
	{
		mSaveButton.setOnClickListener(mSaveButtonListener);
		mKindGroup.setOnCheckedChangeListener(mKindChangedListener);
		mDateEditText.setOnTouchListener(mDateTouchListener);
		// No keyboard for the date, which only changes through the picker
		mDateEditText.setInputType(InputType.TYPE_NULL);
		// Mileages are whole numbers
		mMileageEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
	}

	private void initActionBar()
	{
		ActionBar lActionBar = getSupportActionBar();
		lActionBar.setDisplayShowHomeEnabled(true);
		setActionBarTitle(lActionBar, getString(mEditMode ? R.string.action_bar_title_edit_reminder : R.string.action_bar_title_add_reminder));
	}

	private void buildLayout()
	{
		// One header serves both modes; add mode leaves every field empty.
		mHeaderText.setText(getString(R.string.header_text_reminder));
		if (!mEditMode)
		{
			return;
		}
		mNameEditText.setText(mReminder.getName());
		mDescriptionEditText.setText(mReminder.getFullDescription());
		// Recurring is tested first, then one-time, with date as the fallback; initListeners
		// already ran, so check() fires mKindChangedListener, which shows the matching field.
		mKindGroup.check(mReminder.getIsRecurring() ? R.id.activity_maintenance_reminder_recurring_radio
				: mReminder.getIsOneTime() ? R.id.activity_maintenance_reminder_one_time_radio : R.id.activity_maintenance_reminder_date_radio);
		// Recurring reminders keep their mileage in the interval and one-time reminders in
		// oneTimeMileage; saveReminder sets both to null for dated reminders.
		Integer lMileage = mReminder.getIsRecurring() ? mReminder.getRecurrenceInterval() : mReminder.getOneTimeMileage();
		if (lMileage != null)
		{
			mMileageEditText.setText(String.valueOf(lMileage));
		}
		if (mReminder.getDateOfReminder() != null)
		{
			// Written with the same format string that getReminderDate parses, so an unchanged
			// date reads back as the same value.
			mDateEditText.setText(new SimpleDateFormat(getString(R.string.fb_activity_date_format)).format(mReminder.getDateOfReminder()));
		}
	}

	/**
	 * Later failures overwrite the error, so a missing name is shown first.
	 */
	private boolean isValid()
	{
		String lError = null;
		// Only the active kind's field is checked: dated reminders need valid date text, and the
		// others need a mileage above zero.
		if (mKindGroup.getCheckedRadioButtonId() == R.id.activity_maintenance_reminder_date_radio)
		{
			if (!DateUtility.isValidDate(mDateEditText.getText().toString()))
			{
				lError = getString(R.string.validation_date_format);
			}
		}
		else if (getMileage() <= 0)
		{
			lError = getString(R.string.validation_reminder_mileage_required);
		}
		if (mNameEditText.getText().toString().trim().length() == 0)
		{
			lError = getString(R.string.validation_reminder_name_required);
		}

		// Cleared when valid, so an error from an earlier attempt does not stay on screen.
		mErrorText.setText(lError == null ? "" : lError);
		mErrorText.setVisibility(lError == null ? View.INVISIBLE : View.VISIBLE);
		return lError == null;
	}

	private int getMileage()
	{
		String lText = mMileageEditText.getText().toString();
		// Empty text counts as 0, which isValid rejects; the key listener admits digits only, so
		// no sign or separator reaches parseInt.
		return lText.length() == 0 ? 0 : Integer.parseInt(lText);
	}

	/**
	 * The text has passed DateUtility.isValidDate; today stands in should it still not parse.
	 */
	private Date getReminderDate()
	{
		try
		{
			return new SimpleDateFormat(getString(R.string.fb_activity_date_format)).parse(mDateEditText.getText().toString());
		}
		catch (ParseException e)
		{
			return new Date();
		}
	}

	private void saveReminder()
	{
		Bike lBike = FeedbackApplication.getCurrentBike();
		// A current bike is only needed to attach a new reminder; an edited reminder keeps its own
		// bike.
		if (!mEditMode && lBike == null)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		int lKind = mKindGroup.getCheckedRadioButtonId();
		Integer lMileage = getMileage();
		// Read before setIsRecurring below overwrites the flag; a new reminder always counts as
		// not having been recurring.
		boolean lWasRecurring = mEditMode && mReminder.getIsRecurring();
		mReminder.setName(mNameEditText.getText().toString().trim());
		mReminder.setFullDescription(mDescriptionEditText.getText().toString());
		mReminder.setIsRecurring(lKind == R.id.activity_maintenance_reminder_recurring_radio);
		mReminder.setIsOneTime(lKind == R.id.activity_maintenance_reminder_one_time_radio);
		// The fields of the other kinds are cleared, on the server too
		mReminder.setDateOfReminder(lKind == R.id.activity_maintenance_reminder_date_radio ? getReminderDate() : null);
		mReminder.setOneTimeMileage(lKind == R.id.activity_maintenance_reminder_one_time_radio ? lMileage : null);
		mReminder.setRecurrenceInterval(lKind == R.id.activity_maintenance_reminder_recurring_radio ? lMileage : null);

		if (mEditMode)
		{
			// The flag is saved by the update() further down, before the server call.
			mReminder.setNeedsUpload(true);
		}
		else
		{
			// The sync service's addData sends it
			mReminder.setBikeId(lBike.getId());
			mReminder.setNeedsAddition(true);
			// Inserting gives the reminder its row, which the update() below and the mileage
			// lookup depend on.
			FeedbackApplication.reminderDao.insert(mReminder);
		}
		// Runs only when a reminder becomes recurring, either as a new one or an edit from another
		// kind; editing an already recurring reminder keeps its count.
		if (mReminder.getIsRecurring() && !lWasRecurring)
		{
			// Intervals count from the bike's mileage now; the bike resolves once the reminder is stored
			mReminder.setLastRecurrenceMileage(ReminderHelper.getInstance().getLatestMileage(mReminder));
		}
		// A single update stores everything set above, including the last recurrence mileage of a
		// new reminder.
		mReminder.update();

		if (mEditMode)
		{
			// A failure is only logged, so the upload flag stays set; success saves the server's
			// reply with the flag cleared.
			ReminderClient.getInstance().updateReminder(mReminder.getBike(), mReminder.getApiId(), new ReminderDto(mReminder), new Callback<ReminderDto>()
			{
				@Override
				public void success(ReminderDto reminderDto, Response response)
				{
					Reminder lReminder = ReminderHelper.mapDto(reminderDto);
					lReminder.setNeedsUpload(false);
					lReminder.update();
				}

				@Override
				public void failure(RetrofitError error)
				{
					FeedbackApplication.LogRetrofitError(error);
				}
			});
		}
		// Both modes return RESULT_OK; only the missing-bike case above returns RESULT_CANCELED.
		setResult(RESULT_OK);
		finish();
	}

	private final View.OnClickListener mSaveButtonListener = v ->
	{
		hideKeyboard();
		// When invalid, nothing is saved and the screen stays open with the error shown.
		if (isValid())
		{
			saveReminder();
		}
	};

	/**
	 * The date field shows for dated reminders, the mileage field for the two others.
	 */
	private final RadioGroup.OnCheckedChangeListener mKindChangedListener = (group, checkedId) ->
	{
		boolean lIsDate = checkedId == R.id.activity_maintenance_reminder_date_radio;
		mDateEditText.setVisibility(lIsDate ? View.VISIBLE : View.GONE);
		mMileageEditText.setVisibility(lIsDate ? View.GONE : View.VISIBLE);
	};

	/**
	 * The picker counts months from 0, so the +1 turns January's 0 into 1 and gives the M/d/yyyy
	 * text that getReminderDate and isValid expect.
	 */
	private final DatePickerDialog.OnDateSetListener mDateSetListener = (view, year, monthOfYear, dayOfMonth) ->
			mDateEditText.setText(String.format(Locale.getDefault(), "%d/%d/%d", monthOfYear + 1, dayOfMonth, year));

	/**
	 * Opens the date picker on a press, at the date in the field when it is valid (M/d/yyyy).
	 */
	private final View.OnTouchListener mDateTouchListener = (v, event) ->
	{
		// Only the press opens the picker, so one tap opens one dialog.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			String lDateText = mDateEditText.getText().toString();
			if (DateUtility.isValidDate(lDateText))
			{
				String[] lDate = lDateText.split("/");
				// The parts are month, day and year in that order; the month drops by 1 for
				// Calendar, so "3/5/..." gives month index 2 and day 5.
				mCalendar.set(Integer.parseInt(lDate[2]), Integer.parseInt(lDate[0]) - 1, Integer.parseInt(lDate[1]));
			}
			else
			{
				// Invalid text is cleared, and the picker opens on mCalendar's last date.
				mDateEditText.setText("");
			}
			new DatePickerDialog(MaintenanceReminderActivity.this, mDateSetListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
			// Returning false leaves the press unconsumed, so the field still handles it itself.
			return false;
		}
		// Other actions go to the view's own handling, and its result is returned.
		return v.onTouchEvent(event);
	};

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
}
