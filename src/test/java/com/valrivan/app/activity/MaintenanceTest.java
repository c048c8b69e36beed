/*
 * Tests the maintenance record screens under Robolectric for a user with a current bike. The cases
 * are adding a record from the detail screen, opening and editing one from the records list,
 * deleting after a confirmation dialog, and exporting the bike's reminders and records as a CSV
 * file offered by mail. Records are seeded through record, and dialog choices go through
 * chooseInLatestDialog. stored re-reads rows with a session that keeps no identity scope, so
 * checks see what reached the database.
 */
package com.valrivan.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import greenDao.Bike;
import greenDao.DaoMaster;
import greenDao.Maintenance;
import greenDao.Reminder;
import greenDao.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MaintenanceTest extends AppTest
{
	/**
	 * Set as the current bike in setup. Records the screens add are expected to carry its id, and
	 * its name is the first line of the export.
	 */
	private Bike mBike;
	private Application mApp;

	@Before
	public void signedInUserWithCurrentBike()
	{
		// The application context, used for string resources, intents, permissions and the export
		// file location.
		mApp = (Application) FeedbackApplication.getAppContext();
		User user = new User(null, 7L, "Ann", "Rider", "ann@example.com", true, true);
		FeedbackApplication.userDao.insert(user);
		FeedbackPreferences.getInstance().setUserId(user.getId());
		mBike = new Bike();
		mBike.setName("Roadie");
		mBike.setApiId(11L);
		mBike.setIsVisible(true);
		mBike.setUserId(user.getId());
		FeedbackApplication.bikeDao.insert(mBike);
		FeedbackApplication.setCurrentBike(mBike);
	}

	@Test
	public void detailAddsRecordToCurrentBike()
	{
		Maintenance stashed = new Maintenance();
		stashed.setType(mApp.getString(R.string.drivetrain));
		// The detail screen fills in the stashed record. The type extra and edit mode false open
		// it for adding.
		FeedbackApplication.setStashMaintenance(stashed);
		Intent intent = new Intent(mApp, MaintenanceDetailActivity.class)
				.putExtra(mApp.getString(R.string.intent_maintenance_type), stashed.getType())
				.putExtra(mApp.getString(R.string.intent_edit_mode), false);
		Activity detail = Robolectric.buildActivity(MaintenanceDetailActivity.class, intent).setup().get();
		// In add mode the delete button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.activity_maintenance_detail_delete_button).getVisibility());

		// Saving with no subtype chosen shows the required message and opens no confirmation
		// dialog.
		detail.findViewById(R.id.activity_maintenance_detail_save_button).performClick();
		assertEquals(mApp.getString(R.string.validation_maintenance_sub_type_required), text(detail, R.id.activity_maintenance_detail_error));
		assertNull(ShadowDialog.getLatestDialog());

		((Spinner) detail.findViewById(R.id.activity_maintenance_detail_sub_type_spinner)).setSelection(1);
		type(detail, R.id.activity_maintenance_detail_date_edit_text, "3/15/2021");
		type(detail, R.id.activity_maintenance_detail_done_edit_text, "Replaced chain");
		type(detail, R.id.activity_maintenance_detail_description_edit_text, "Worn out");
		detail.findViewById(R.id.activity_maintenance_detail_save_button).performClick();
		// Saving opens a confirmation list, and item 1 is the choice after which the record is
		// stored.
		chooseInLatestDialog(1);

		List<Maintenance> stored = FeedbackApplication.maintenanceDao.loadAll();
		assertEquals(1, stored.size());
		Maintenance added = stored.get(0);
		assertEquals(mBike.getId(), added.getBikeId());
		assertEquals("Chain", added.getSubType());
		assertEquals("Replaced chain", added.getWhatWasDone());
		assertEquals("Worn out", added.getSummary());
		// The date typed as 3/15/2021 is stored as a Date and formatted back with the same pattern
		// to compare.
		assertEquals("3/15/2021", new SimpleDateFormat("M/d/yyyy").format(added.getDateOfMaintenance()));
		// A new record is flagged for addition, the stash is cleared, and the screen finishes into
		// main.
		assertTrue(added.getNeedsAddition());
		assertNull(FeedbackApplication.getStashMaintenance());
		assertTrue(detail.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recordOpensFromListAndEditIsSaved()
	{
		// The subtype is not among the drivetrain choices, which leads to the Other path checked
		// below.
		Maintenance record = record("Chain guard", new Date(), false);
		Activity records = Robolectric.buildActivity(MaintenanceRecordsActivity.class).setup().get();
		ListView list = records.findViewById(R.id.activity_maintenance_records_list_view);
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(records).getNextStartedActivity();
		// The list opens the detail in edit mode with the record's id; the 0 default would mean
		// the extra is missing.
		assertTrue(intent.getBooleanExtra(mApp.getString(R.string.intent_edit_mode), false));
		assertEquals((long) record.getId(), intent.getLongExtra(mApp.getString(R.string.intent_maintenance_id), 0));

		Activity detail = Robolectric.buildActivity(MaintenanceDetailActivity.class, intent).setup().get();
		// A sub type not in the list shows as Other, with its own text in the Other field.
		Spinner spinner = detail.findViewById(R.id.activity_maintenance_detail_sub_type_spinner);
		assertEquals(mApp.getString(R.string.other_sub_type), spinner.getSelectedItem());
		assertEquals("Chain guard", text(detail, R.id.activity_maintenance_detail_other_edit_text));
		assertEquals("Cleaned", text(detail, R.id.activity_maintenance_detail_done_edit_text));
		type(detail, R.id.activity_maintenance_detail_done_edit_text, "Replaced");
		detail.findViewById(R.id.activity_maintenance_detail_save_button).performClick();
		chooseInLatestDialog(1);

		assertTrue(detail.isFinishing());
		// An edit ends with RESULT_OK, flags the row for upload and keeps the Other subtype text.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		Maintenance stored = stored(record.getId());
		assertEquals("Replaced", stored.getWhatWasDone());
		assertEquals("Chain guard", stored.getSubType());
		assertTrue(stored.getNeedsUpload());
	}

	@Test
	public void detailDeletesRecordAfterConfirmation()
	{
		Maintenance record = record("Chain", new Date(), false);
		Activity records = Robolectric.buildActivity(MaintenanceRecordsActivity.class).setup().get();
		ListView list = records.findViewById(R.id.activity_maintenance_records_list_view);
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(records).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(MaintenanceDetailActivity.class, intent).setup().get();
		View delete = detail.findViewById(R.id.activity_maintenance_detail_delete_button);

		// In the delete dialog, item 1 dismisses without deleting, so the flag stays false and the
		// screen stays open. Item 0 confirms.
		delete.performClick();
		chooseInLatestDialog(1);
		assertFalse(stored(record.getId()).getNeedsDelete());
		assertFalse(detail.isFinishing());

		delete.performClick();
		chooseInLatestDialog(0);
		Maintenance stored = stored(record.getId());
		// Flagged for the server, or already removed when the server confirmed it.
		assertTrue(stored == null || stored.getNeedsDelete());
		assertTrue(detail.isFinishing());
		assertEquals(MaintenanceRecordsActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The list drops the record as the detail closes, which gives no OK result.
		shadowOf(records).receiveResult(intent, shadowOf(detail).getResultCode(), null);
		// With its only record deleted, the list adapter is empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void exportWritesBikeRemindersAndRecordsAndOffersMail() throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy");
		Reminder reminder = new Reminder();
		reminder.setName("Check tires");
		reminder.setFullDescription("Front and rear");
		reminder.setDateOfReminder(format.parse("4/1/2021"));
		reminder.setBikeId(mBike.getId());
		FeedbackApplication.reminderDao.insert(reminder);
		record("Chain", format.parse("3/15/2021"), false);
		// This record is seeded with its deleted argument true. The export has four lines: the
		// bike name, an unchecked second line, the reminder and the Chain record, so this record
		// is left out.
		record("Cassette", format.parse("3/16/2021"), true);
		// Storage permissions are granted first so a permission request does not stop the export.
		shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		Activity records = Robolectric.buildActivity(MaintenanceRecordsActivity.class).setup().get();
		records.findViewById(R.id.activity_maintenance_records_export_button).performClick();
		// Item 0 of the export dialog is the mail option the rest of the test follows.
		chooseInLatestDialog(0);

		Intent chooser = shadowOf(records).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail is addressed to the stored user's e-mail.
		assertArrayEquals(new String[]{"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The mail app reads the file through the FileProvider; ask it which file the URI names.
		Cursor cursor = mApp.getContentResolver().query(uri, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		// The provider's display name is used as a file name under the app's external files
		// directory.
		File file = new File(mApp.getExternalFilesDir(null), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		cursor.close();
		String csv = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
		// Each row ends with a trailing comma. Fields a row lacks stay empty between commas, such
		// as the reminder's type and subtype columns.
		String[] lines = csv.split("\n");
		assertEquals(4, lines.length);
		assertEquals("\"Roadie\",", lines[0]);
		assertEquals("\"Reminder\",,,\"4/1/2021\",\"Check tires\",\"Front and rear\",", lines[2]);
		assertEquals("\"Maintenance\",\"Drivetrain\",\"Chain\",\"3/15/2021\",\"Cleaned\",\"Chain looked dry\",", lines[3]);
	}

	private Maintenance record(String subType, Date date, boolean deleted)
	{
		// Seeded records differ only in subtype, date and the deleted argument. The summary and
		// done text are fixed, which is why the export line reads Cleaned and Chain looked dry.
		Maintenance record = new Maintenance(null, 21L, date, mApp.getString(R.string.drivetrain), subType,
				"Chain looked dry", "Cleaned", false, deleted, false, mBike.getId());
		FeedbackApplication.maintenanceDao.insert(record);
		return record;
	}

	/** Reads the row past the DAO's identity scope, which holds the edited object itself. */
	private static Maintenance stored(long id)
	{
		// A null result means the row is gone from the database.
		return new DaoMaster(FeedbackApplication.daoSession.getDatabase()).newSession(IdentityScopeType.None)
				.getMaintenanceDao().load(id);
	}

	/** Taps an item of the list that FeedbackListAlertDialog sets as its alert dialog's view. */
	private static void chooseInLatestDialog(int position)
	{
		// The dialog's list is the first child of appcompat's custom panel.
		ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.custom);
		ListView list = (ListView) custom.getChildAt(0);
		// A row view is built from the adapter and passed in, so the click listener gets a real
		// view for that position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void type(Activity activity, int id, String text)
	{
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
