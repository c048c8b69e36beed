/*
 * Shows an about screen with a statement text, a version line and a button that opens the app
 * website through an ACTION_VIEW intent. onCreate first takes a saved statement string back from
 * the bundle. It then binds the views, attaches the button listener, sets up the action bar and
 * fills in the text, in that order, because the listener and layout steps use the view fields that
 * initControls assigns. onStart and onStop open and close an analytics session around the screen's
 * visible lifetime, and the action bar home arrow is routed to onBackPressed.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;

public class AboutActivity extends FeedbackActivity
{
    /**
     * Member Variables
     */
    private String mAboutStatement = null;

    /**
     * UI Controls
     */
    private AppCompatButton        mWebsiteButton        = null;
    private AppCompatTextView      mStatementTextView    = null;
    private AppCompatTextView      mAppVersionTextView   = null;

    /**
     * Listeners
     */
    private final View.OnClickListener mWebsiteButtonListener =  new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The visit event is logged first, before this screen hands off to the website.
            FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_visit_website));

            Uri websiteUri = Uri.parse(getString(R.string.app_website));

            Intent intent = new Intent(Intent.ACTION_VIEW, websiteUri);

            AboutActivity.this.startActivity(intent);
        }
    };

    /**
     * Overridden Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Only a recreated activity receives a bundle, so on a fresh start mAboutStatement stays
        // null.
        if(savedInstanceState != null)
        {
            mAboutStatement = savedInstanceState.getString(getString(R.string.intent_about_statement));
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

    /**
     * Member methods
     */

    private void buildLayout()
    {
        mStatementTextView.setText(getString(R.string.activity_about_screen_text));

        // The version name and build number are fixed literals, which produce the text "Version
        // 1.3.2 (54)".
        mAppVersionTextView.setText(String.format("Version %s (%d)", "1.3.2", 54));
    }

    private void initControls()
    {
        mWebsiteButton      = (AppCompatButton)findViewById(R.id.activity_about_website_button);
        mStatementTextView  = (AppCompatTextView)findViewById(R.id.activity_about_statement);
        mAppVersionTextView = (AppCompatTextView)findViewById(R.id.activity_about_version);
    }

    private void initListeners()
    {
        mWebsiteButton.setOnClickListener(mWebsiteButtonListener);
    }

    private void initActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        setActionBarTitle(actionBar, getString(R.string.action_bar_title_about));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stored under the same resource-string key that onCreate and onRestoreInstanceState read
        // back.
        outState.putString(getString(R.string.intent_about_statement), mAboutStatement);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        mAboutStatement = savedInstanceState.getString(getString(R.string.intent_about_statement));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true lets the options menu be shown without adding any items to it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The action bar home arrow behaves like the system back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
