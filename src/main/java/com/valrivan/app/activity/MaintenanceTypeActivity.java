/*
 * Shows the maintenance type names from MaintenanceHelper as a list. A tap stashes a new
 * Maintenance record of the chosen type in the application and opens MaintenanceDetailActivity in
 * add mode. The same type is also passed as an intent extra. mMaintenanceTypes is the list that
 * backs the adapter, so a tapped position indexes it directly.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.adapter.listView.MaintenanceTypeAdapter;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.MaintenanceHelper;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;

import greenDao.Maintenance;

import java.util.ArrayList;

/**
 * First step of adding a maintenance record: MaintenanceTypeActivity -> MaintenanceDetailActivity
 */
public class MaintenanceTypeActivity extends FeedbackActivity
{
	/**
	 * The same list is handed to the adapter, so a row's position is its index here.
	 */
	private ArrayList<String> mMaintenanceTypes;

	private AppCompatTextView mHeaderText;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_type);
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
		mListView = findViewById(R.id.activity_maintenance_type_list_view);
	}

	private void initListeners()
	{
		mListView.setOnItemClickListener(mTypeClickListener);
	}

	private void initActionBar()
	{
		ActionBar lActionBar = getSupportActionBar();
		lActionBar.setDisplayShowHomeEnabled(true);
		setActionBarTitle(lActionBar, getString(R.string.action_bar_title_add_maintenance));
	}

	private void buildLayout()
	{
		mHeaderText.setText(getString(R.string.header_text_maintenance_type));
		// Order and count come from MaintenanceHelper; this screen adds no sorting or filtering.
		mMaintenanceTypes = MaintenanceHelper.getInstance().getAllMaintenanceTypes();
		mListView.setAdapter(new MaintenanceTypeAdapter(this, mMaintenanceTypes));
	}

	/**
	 * Stashes a new record of the tapped type, which MaintenanceDetailActivity fills in add mode.
	 */
	private final AdapterView.OnItemClickListener mTypeClickListener = (parent, view, position, id) ->
	{
		String lType = mMaintenanceTypes.get(position);
		Maintenance lMaintenance = new Maintenance();
		lMaintenance.setType(lType);
		// Each tap replaces the stash, which drops any record an earlier visit left unfinished.
		FeedbackApplication.setStashMaintenance(lMaintenance);

		Intent lIntent = new Intent(MaintenanceTypeActivity.this, MaintenanceDetailActivity.class);
		// The type goes along both in the stashed record and as an extra.
		lIntent.putExtra(getString(R.string.intent_maintenance_type), lType);
		lIntent.putExtra(getString(R.string.intent_edit_mode), false);
		startActivity(lIntent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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
