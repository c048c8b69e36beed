/*
 * Lists the components of the active bike, as given by ComponentHelper.componentsForActiveBike,
 * with an empty view when there are none. The adapter is built again on every onResume, so
 * returning from the add or edit screens shows fresh data. A tapped row passes its component's id
 * to ComponentDetailActivity. The add button opens ComponentTypeActivity, whose flow ends in
 * ComponentNameActivity; that screen brings this one back with CLEAR_TOP and SINGLE_TOP. A Flurry
 * session covers each span from onStart to onStop.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.adapter.listView.ComponentListAdapter;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.helper.ComponentHelper;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;

/**
 * Lists the components of the current bike. A row opens its detail; the add button starts the
 * component work flow: ComponentTypeActivity -> ComponentSubTypeActivity -> ComponentNameActivity
 */
public class ComponentListActivity extends FeedbackActivity
{
	/**
	 * Replaced on every buildLayout, and the row listener reads rows from whichever adapter is
	 * current, so a tapped position always matches the rows on screen.
	 */
	private ComponentListAdapter mAdapter;

	private ListView mListView;
	private AppCompatTextView mEmptyView;
	private AppCompatButton mAddButton;

	private final AdapterView.OnItemClickListener mComponentClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent lIntent = new Intent(ComponentListActivity.this, ComponentDetailActivity.class);
			// getId is unboxed to a long, so each listed component must already be stored and have
			// an id.
			lIntent.putExtra(getString(R.string.intent_component_id), mAdapter.getItem(position).getId().longValue());
			startActivity(lIntent);
		}
	};

	private final View.OnClickListener mAddListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// No extras are passed, so the type screen starts a new component rather than an edit.
			startActivity(new Intent(ComponentListActivity.this, ComponentTypeActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_component_list);

		initControls();
		initListeners();
		initActionBar();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Built on every show, so components added or edited meanwhile are listed.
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
		mListView = findViewById(R.id.activity_component_list_list_view);
		mEmptyView = findViewById(R.id.activity_component_list_empty_view);
		mAddButton = findViewById(R.id.activity_component_list_add_button);
	}

	private void initListeners()
	{
		mListView.setOnItemClickListener(mComponentClickListener);
		mAddButton.setOnClickListener(mAddListener);
	}

	private void initActionBar()
	{
		ActionBar lActionBar = getSupportActionBar();
		lActionBar.setDisplayShowHomeEnabled(true);
		setActionBarTitle(lActionBar, getString(R.string.action_bar_title_component_list));
	}

	private void buildLayout()
	{
		// A new adapter over a fresh query, rather than a refresh of the old one, picks up
		// components added, changed or removed elsewhere.
		mAdapter = new ComponentListAdapter(this, ComponentHelper.getInstance().componentsForActiveBike());
		// The ListView shows mEmptyView in place of the list whenever the adapter has no rows.
		mListView.setEmptyView(mEmptyView);
		mListView.setAdapter(mAdapter);
	}
}
