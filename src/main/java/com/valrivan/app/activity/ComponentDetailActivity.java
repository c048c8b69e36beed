/*
 * Shows the details of one stored component in a list and offers two ways onward. Tapping a row
 * opens ComponentSubTypeActivity in edit mode for that component, and the add-reminder button
 * opens MaintenanceReminderActivity. The component id comes from saved state or the intent, is
 * saved again on recreation, and is used in buildLayout to load the component; if none matches,
 * the screen closes. Leaving by back or by the home arrow always reports RESULT_OK.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.adapter.listView.ComponentDetailAdapter;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.ComponentHelper;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;

import greenDao.Component;
import greenDao.ComponentDao;

/**
 * Activity class for component detail
 *
 */
public class ComponentDetailActivity extends FeedbackActivity {
    
    //region Properties

    // Views
    private ListView mListView;
    /**
     * The ListView shows this view in place of its rows whenever the adapter is empty.
     */
    private AppCompatTextView mEmptyView;
    private AppCompatButton mAddReminderButton;

    // Adapter
    private ComponentDetailAdapter mAdapter;
    
    // Data
    private long mComponentId;
    /**
     * Loaded by id in buildLayout; the row listener passes it on through the application stash.
     */
    private Component mComponent;
    
    //endregion

    //region Inherited
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_detail);
        
        // Saved state takes precedence over the intent so the id survives recreation; with
        // neither, it keeps the long default of 0.
        if (savedInstanceState != null) {
            mComponentId = savedInstanceState.getLong(getString(R.string.intent_component_id));
        } else {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                mComponentId = extras.getLong(getString(R.string.intent_component_id));
            }
        }
        
        // Views are bound before the listeners and the adapter use them; buildLayout runs last
        // because it may finish the activity.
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
    public void onBackPressed() {
        // Set before super finishes the screen, so the caller receives it.
        setResult(RESULT_OK);

        super.onBackPressed();
    }

    //endregion

    //region Private Methods

    /**
     * Handles initializing control objects
     */
    private void initControls() {
        mListView = findViewById(R.id.activity_component_detail_list_view);
        mEmptyView = findViewById(R.id.activity_component_detail_empty_view);
        mAddReminderButton = findViewById(R.id.activity_component_detail_add_reminder_button);
    }

    /**
     * Initializes listeners.
     */
    private void initListeners() {
        mListView.setOnItemClickListener(mListItemClickListener);
        mAddReminderButton.setOnClickListener(mAddReminderClickListener);
    }

    /**
     * Initializes action bar.
     */
    private void initActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowHomeEnabled(true);
        setActionBarTitle(supportActionBar, getString(R.string.action_bar_title_component_detail));
    }

    /**
     * Handles building layout
     */
    private void buildLayout() {
        
        // Gather data
        mComponent = ComponentHelper.getInstance()
                .findEntityWithProperty(ComponentDao.Properties.Id, mComponentId);

        // With no component for the id there is nothing to show, so the screen closes before any
        // adapter is built.
        if (mComponent == null) {
            finish();
            return;
        }

        // Adapter
        mAdapter = new ComponentDetailAdapter(this, mComponent);
        
        // List view
        mListView.setEmptyView(mEmptyView);
        // The empty view is attached just before the adapter, so it appears whenever the list has
        // no rows.
        mListView.setAdapter(mAdapter);
    }

    //endregion

    //region View Overridden
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the id is saved; the component is queried again when onCreate runs.
        outState.putLong(getString(R.string.intent_component_id), mComponentId);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mComponentId = savedInstanceState.getLong(getString(R.string.intent_component_id));
    }

    //endregion
    
    //region Listeners

    private final View.OnClickListener mAddReminderClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The reminder screen starts with no extras, so the intent carries nothing about this
            // component.
            Intent intent = new Intent(ComponentDetailActivity.this, MaintenanceReminderActivity.class);
            ComponentDetailActivity.this.startActivity(intent);
        }
    };

    private final AdapterView.OnItemClickListener mListItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The sub-type screen opens in edit mode with the component type as an extra.
                    // The component object itself travels through the application stash, which is
                    // set just before the screen starts.
                    Intent intent = new Intent(ComponentDetailActivity.this, ComponentSubTypeActivity.class);
                    intent.putExtra(getString(R.string.intent_edit_mode), true);
                    intent.putExtra(getString(R.string.intent_component_type), mComponent.getType());
                    FeedbackApplication.setStashComponent(mComponent);
                    ComponentDetailActivity.this.startActivity(intent);
                }
            };

    //endregion

    //region Menu Overridden

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu items are added.
        return true;
    }

    // region Options Overridden

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow goes through onBackPressed, so it also sets RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // endregion

    //endregion
}
