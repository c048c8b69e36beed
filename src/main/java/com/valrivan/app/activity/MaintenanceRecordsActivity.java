/*
 * Shows the current bike's maintenance records in a list that can be filtered by typed text, opens
 * a record for editing on tap, and exports the records by email as a CSV file. buildLayout loads
 * the records into mMaintenances and a new adapter. It runs in onCreate and again when the edit
 * screen returns. The export button first checks storage permissions on Android M and later, then
 * asks for confirmation. A granted permission request leads straight to exportRecordsAsCsv. That
 * method reads mMaintenances together with freshly fetched reminders, writes a file and offers it
 * to a share chooser addressed to the current user.
 */
package com.valrivan.app.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.valrivan.app.R;
import com.valrivan.app.adapter.listView.MaintenanceRecordsAdapter;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.MaintenanceHelper;
import com.valrivan.app.helper.ReminderHelper;
import com.valrivan.app.helper.UserHelper;
import com.valrivan.app.utility.csv.CsvWriterUtility;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.view.dialog.FeedbackListAlertDialog;

import greenDao.Bike;
import greenDao.Maintenance;
import greenDao.Reminder;
import greenDao.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MaintenanceRecordsActivity extends FeedbackActivity {

    /********************
     * REQUEST CODES
     ********************/

    private static final int WRITE_PERMISSION_REQUEST_CODE = 112;
    /**
     * Both request codes lead to the same handling in onRequestPermissionsResult, but they must
     * differ there and from other codes this activity uses.
     */
    private static final int READ_PERMISSION_REQUEST_CODE = 114;

    /********************
     * CONTROLS
     ********************/

    private AppCompatButton mExportButton;
    private ListView mListView;
    /**
     * Shown by the ListView in place of the list whenever the adapter has zero items, as set up in
     * buildLayout.
     */
    private AppCompatTextView mEmptyView;
    private AppCompatEditText mFilterEditText;

    /********************
     * PRIVATE MEMBERS
     ********************/

    private List<Maintenance> mMaintenances;
    /**
     * Replaced on every buildLayout. The filter watcher and the item listener always act on the
     * current instance, so list positions refer to the adapter's items, not to indexes in
     * mMaintenances.
     */
    private MaintenanceRecordsAdapter mAdapter;

    /********************
     * ACTIVITY OVERRIDE
     ********************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_records);
        // initControls must run before initListeners and buildLayout, which both dereference the
        // views it looks up.
        initControls();
        initListeners();
        initActionBar();
        buildLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any result for the edit request reloads the list, as a delete returns none; other
        // requests return early and never reach super.
        int maintenanceEditedCode = getResources().getInteger(R.integer.activity_result_maintenance_edited);
        if (requestCode != maintenanceEditedCode) return;
        buildLayout();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant runs the export at once, without the confirmation dialog the export button
        // shows. An empty grantResults array, as returned for an interrupted request, counts as a
        // denial and shows the permission error.
        switch (requestCode) {

            case WRITE_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportRecordsAsCsv();
                } else {
                    showStoragePermissionError();
                }
                break;

            case READ_PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportRecordsAsCsv();
                } else {
                    showStoragePermissionError();
                }
                break;

            default:
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Only the default state is saved; the record list is not, since onCreate reloads it from
        // the helper.
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything gives an options menu with no items; the
        // action bar still routes its home item to onOptionsItemSelected.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The action bar's home item behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /********************
     * INIT METHODS
     ********************/

    private void initControls() {
        mExportButton = findViewById(R.id.activity_maintenance_records_export_button);
        mEmptyView = findViewById(R.id.activity_maintenance_records_empty_view);
        mListView = findViewById(R.id.activity_maintenance_records_list_view);
        mFilterEditText = findViewById(R.id.activity_maintenance_records_search_view);
    }

    private void initListeners() {
        mExportButton.setOnClickListener(mExportListener);
        mListView.setOnItemClickListener(mListViewItemListener);
        mFilterEditText.addTextChangedListener(mFilterWatcher);
    }

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        setActionBarTitle(actionBar, getString(R.string.action_bar_title_maintenance_records));
    }

    /********************
     * LAYOUT METHODS
     ********************/

    private void buildLayout() {
        // Re-queries all records for the current bike each time, so an edit or delete made in the
        // detail screen shows up after returning. The CSV export also uses this list, so the file
        // holds every loaded record, whatever filter text is typed.
        mMaintenances = MaintenanceHelper.getInstance().maintenanceForCurrentBike();
        mAdapter = new MaintenanceRecordsAdapter(this, mMaintenances);
        // The empty view only appears when the adapter reports zero items, for example a bike with
        // no records.
        mListView.setEmptyView(mEmptyView);
        mListView.setAdapter(mAdapter);
    }

    /********************
     * EXPORT UTILITY
     ********************/

    private void exportRecordsAsCsv() {
        // Create CSV writer
        CsvWriterUtility csvWriterUtility = new CsvWriterUtility();

        // Fetch current bike
        Bike currentBike = FeedbackApplication.getCurrentBike();
        // Without a current bike nothing is written; a toast reports the error and the method
        // stops.
        if (currentBike == null) {
            Toast.makeText(this, getString(R.string.export_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // Add column header for bike
        List<String> csvRowBikeHeaders = new ArrayList<>();
        // The CSV opens with a single-cell row holding the bike name, ahead of the six-column
        // header row.
        csvRowBikeHeaders.add(currentBike.getName());
        csvWriterUtility.addRow(csvRowBikeHeaders);

        // Add column headers
        List<String> csvHeaders = new ArrayList<>();
        // The column order here fixes the order of the six values every reminder and maintenance
        // row below adds.
        csvHeaders.add(getString(R.string.export_maintenance_header_log_type));
        csvHeaders.add(getString(R.string.export_maintenance_header_type));
        csvHeaders.add(getString(R.string.export_maintenance_header_subtype));
        csvHeaders.add(getString(R.string.export_maintenance_header_date));
        csvHeaders.add(getString(R.string.export_maintenance_header_activity));
        csvHeaders.add(getString(R.string.export_maintenance_header_details));
        csvWriterUtility.addRow(csvHeaders);

        // Add reminders
        List<Reminder> reminders = ReminderHelper.getInstance().remindersForCurrentBike();
        // Reminders are written before maintenances and come straight from ReminderHelper, not
        // from the list on screen. Type and subtype are left blank to keep the columns aligned.
        // For example, an undated reminder named Chain gives the row [reminder label, "", "", "",
        // Chain, its description].
        for (Reminder reminder : reminders) {
            List<String> remindersRow = new ArrayList<>();
            remindersRow.add(getString(R.string.export_maintenance_type_reminder));
            remindersRow.add("");
            remindersRow.add("");

            // Add date
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.fb_activity_date_format));
            // A null date becomes an empty cell rather than being formatted.
            String formattedDate = "";
            if (reminder.getDateOfReminder() != null) {
                formattedDate = dateFormat.format(reminder.getDateOfReminder());
            }

            remindersRow.add(formattedDate);
            remindersRow.add(reminder.getName());
            remindersRow.add(reminder.getFullDescription());
            csvWriterUtility.addRow(remindersRow);
        }

        // Add maintenances
        for (Maintenance maintenance : mMaintenances) {
            // Each record fills all six columns: label, type, subtype, formatted date, what was
            // done and summary.
            List<String> maintenanceRow = new ArrayList<>();
            maintenanceRow.add(getString(R.string.export_maintenance_type_maintenance));
            maintenanceRow.add(maintenance.getType());
            maintenanceRow.add(maintenance.getSubType());

            // Add date
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.fb_activity_date_format));
            // Same rule as for reminders: no date leaves the date cell empty.
            String formattedDate = "";
            if (maintenance.getDateOfMaintenance() != null) {
                formattedDate = dateFormat.format(maintenance.getDateOfMaintenance());
            }

            maintenanceRow.add(formattedDate);
            maintenanceRow.add(maintenance.getWhatWasDone());
            maintenanceRow.add(maintenance.getSummary());
            csvWriterUtility.addRow(maintenanceRow);
        }

        // The string resource is passed as the start of the file name. The returned file is
        // checked for readability before it is attached.
        File file = csvWriterUtility.createFile(getString(R.string.export_maintenance_file_name_start));

        // Make sure file is readable
        if (file.canRead()) {
            // The export event is logged once the file is readable, even if the lookup below finds
            // no user and nothing is sent.
            FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_maintenance_export));
            User user = UserHelper.getInstance().getCurrentUser();
            // With no current user the method returns silently: no chooser and no toast.
            if (user == null) return;

            // The user's own address is prefilled as recipient, so by default the CSV is sent to
            // the signed-in user.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType(getString(R.string.export_type_csv));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{user.getEmail()});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.export_maintenance_email_subject));

            Uri uri = null;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                uri = FileProvider.getUriForFile(getApplicationContext(), (getPackageName()
                        + ".fileprovider"), file);
            } else {
                uri = Uri.fromFile(file);
            }

            if (uri != null) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            // The chooser lets the user pick which app sends the intent.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.export_intent_title)));
        } else {
            // An unreadable file ends the export with a toast instead of an empty share.
            Toast.makeText(this, getString(R.string.export_attach_error), Toast.LENGTH_SHORT).show();
        }
    }

    /********************
     * CLICK LISTENERS
     ********************/

    private final View.OnClickListener mExportListener = (View view) -> {
        hideKeyboard();

        // Check for permissions first
        // New for marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Read permissions
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Read access is checked before write access, and each click asks for at most one
                // of them. A true rationale result means the user denied it before, so the error
                // dialog is shown instead of a new request. Before M both permissions are granted
                // at install, and the code goes straight to the dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    showStoragePermissionError();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            READ_PERMISSION_REQUEST_CODE);
                }

                // Returning here leaves the export to onRequestPermissionsResult once the user
                // answers.
                return;

            } else if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showStoragePermissionError();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_PERMISSION_REQUEST_CODE);
                }

                return;
            }
        }

        // Reached only when both permissions are held. Continue sits at position 0 and Cancel at
        // position 1.
        final FeedbackListAlertDialog alertDialog = new FeedbackListAlertDialog(this,
                getString(R.string.alert_dialog_export_header),
                null,
                new String[]{
                        getString(R.string.alert_dialog_continue),
                        getString(R.string.alert_dialog_cancel)
                });
        alertDialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                alertDialog.dismiss();
                // Only Continue exports; either choice dismisses the dialog first.
                if (position == 0) {
                    exportRecordsAsCsv();
                }
            }

        });
        alertDialog.show();
    };

    private void showStoragePermissionError() {
        // The dialog has a single Close item, so any tap on it just dismisses it.
        final FeedbackListAlertDialog alertDialog = new FeedbackListAlertDialog(this,
                getString(R.string.alert_dialog_error),
                getString(R.string.alert_dialog_storage_permission),
                new String[]{
                        getString(R.string.alert_dialog_close),
                });
        alertDialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                alertDialog.dismiss();
            }

        });
        alertDialog.show();
    }

    @SuppressWarnings("FieldCanBeLocal")
    private final AdapterView.OnItemClickListener mListViewItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opens the tapped record in edit mode, passing its id and type. The request code is
            // the one onActivityResult checks, so returning from the detail screen reloads the
            // list.
            Intent intent = new Intent(MaintenanceRecordsActivity.this, MaintenanceDetailActivity.class);
            intent.putExtra(getString(R.string.intent_edit_mode), true);
            intent.putExtra(getString(R.string.intent_maintenance_id), mAdapter.getItem(position).getId());
            intent.putExtra(getString(R.string.intent_maintenance_type), mAdapter.getItem(position).getType());
            int requestCode = getResources().getInteger(R.integer.activity_result_maintenance_edited);
            MaintenanceRecordsActivity.this.startActivityForResult(intent, requestCode);
        }

    };

    private final TextWatcher mFilterWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole current text goes to the adapter's filter on every change; how records are
            // matched is decided by the adapter.
            mAdapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

}
