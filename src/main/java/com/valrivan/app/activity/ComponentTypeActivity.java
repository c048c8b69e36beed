/*
 * Lists every component type from ComponentHelper and starts the component flow. Tapping a type
 * creates a new Component with that type, stashes it in FeedbackApplication and opens
 * ComponentSubTypeActivity with the type as an extra. Leaving by back or home clears the stash, so
 * later screens do not find an abandoned component.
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
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.adapter.listView.ComponentTypeAdapter;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.ComponentHelper;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;

import greenDao.Component;

import java.util.ArrayList;

/**
 * First activity of the component-related work flow:
 * ComponentTypeActivity -> ComponentSubTypeActivity -> ComponentNameActivity
 */
public class ComponentTypeActivity extends FeedbackActivity {
    /**
     * Backs the list adapter, and clicked positions index straight into it, so it must stay the
     * list the adapter was built with.
     */
    private ArrayList<String> mComponentTypes;
    private ComponentTypeAdapter mAdapter;

    private AppCompatTextView mHeaderText;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_component_type);

        // setup
        initControls();
        initListeners();
        initActionBar();
        // initControls runs first because the listener and layout steps use the views it finds.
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
        // Clears the stash before leaving so a later visit starts without a half-built component.
        FeedbackApplication.setStashComponent(null);
        super.onBackPressed();
    }

    /**
     * Initialize controls
     */
    private void initControls() {
        mListView = (ListView) findViewById(R.id.activity_component_type_list_view);
        mHeaderText = (AppCompatTextView) findViewById(R.id.header_grey_text);
    }

    /**
     * Initialize listeners
     */
    private void initListeners() {
        mListView.setOnItemClickListener(mComponentClickListener);
    }

    /**
     * Initialize action bar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        setActionBarTitle(actionBar, getString(R.string.action_bar_title_add_component));
    }

    /**
     * Build the layout of the activity
     */
    private void buildLayout() {
        mHeaderText.setText(getString(R.string.header_text_component_type));

        // initialize component types
        mComponentTypes = ComponentHelper.getInstance().getAllComponents();

        // init list view of component types
        mAdapter = new ComponentTypeAdapter(this, mComponentTypes);
        mListView.setAdapter(mAdapter);
    }

    /**
     * ON_CLICK_LISTENER: for a component in the list view
     */
    private final AdapterView.OnItemClickListener mComponentClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // build new component, save it onto the application context, and go to ComponentSubTypeActivity
            Component component = new Component();
            // The row position is used as an index into mComponentTypes, so the list rows must map
            // one-to-one onto that list.
            component.setType(mComponentTypes.get(position));

            // The stash must be set before the next screen starts, because its buildLayout
            // finishes when no component is stashed.
            FeedbackApplication.setStashComponent(component);

            Intent intent = new Intent(ComponentTypeActivity.this, ComponentSubTypeActivity.class);
            // No edit-mode extra is sent, so ComponentSubTypeActivity reads false and runs in add
            // mode.
            intent.putExtra(getString(R.string.intent_component_type), mComponentTypes.get(position));
            startActivity(intent);

            // animate activity
            ComponentTypeActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    };

    /**
     * Remember component types
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the type list under its own key; onRestoreInstanceState reads it back into the
        // field after onCreate has rebuilt the list.
        outState.putStringArrayList(getString(R.string.intent_component_types), mComponentTypes);
    }

    /**
     * Restore component types
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mComponentTypes = savedInstanceState.getStringArrayList(getString(R.string.intent_component_types));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the action bar menu without adding items; only home is handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Home goes through onBackPressed, so it also clears the stash.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
