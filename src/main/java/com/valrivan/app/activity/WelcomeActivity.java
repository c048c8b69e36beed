/*
 * Shows the entry screen: with a stored auth token it opens MainActivity and finishes itself,
 * otherwise it shows a swipeable pager of intro pages with a line indicator, a fixed header and a
 * sub-header that changes with the selected page, plus buttons that open login or registration.
 * Page changes reach the sub-header through the indicator, which is bound to the pager and relays
 * its events to the listener set on it.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import com.valrivan.app.R;
import com.valrivan.app.adapter.viewpager.WelcomePagerAdapter;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.utility.preferences.FeedbackPreferences;
import com.viewpagerindicator.LinePageIndicator;

public class WelcomeActivity extends FeedbackActivity {

    private AppCompatButton mLoginButton;
    private AppCompatButton mRegisterButton;
    private AppCompatTextView mHeaderTextView;
    private AppCompatTextView mSubHeaderTextView;
    private ViewPager mViewPager;
    private LinePageIndicator mTitlePageIndicator;

    private final View.OnClickListener mLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    };

    private final View.OnClickListener mRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(WelcomeActivity.this, RegisterActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Rewrites the sub-header whenever a page settles; scroll and state callbacks are left empty
     * because only the selected position matters here.
     */
    private final ViewPager.OnPageChangeListener mOnPageChangedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            String subHeaderText;
            // Positions 0 to 2 get their own strings; every other position, for example 3 on a
            // four-page pager, falls to the fourth string.
            switch (position){
                case 0:
                    subHeaderText = getString(R.string.welcome_sub_header_text_one);
                    break;
                case 1:
                    subHeaderText = getString(R.string.welcome_sub_header_text_two);
                    break;
                case 2:
                    subHeaderText = getString(R.string.welcome_sub_header_text_three);
                    break;
                default:
                    subHeaderText = getString(R.string.welcome_sub_header_text_four);
                    break;
            }

            mSubHeaderTextView.setText(subHeaderText);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TextUtils.isEmpty treats both null and an empty string as no token, so only a non-empty
        // token skips the welcome screen; finish() removes this activity from the back stack so
        // Back from MainActivity does not return here.
        if(!TextUtils.isEmpty(FeedbackPreferences.getInstance().getAuthToken())){
            Intent mainIntent = new Intent(WelcomeActivity.this, MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mLoginButton = (AppCompatButton) findViewById(R.id.activity_welcome_login_button);
        mRegisterButton = (AppCompatButton) findViewById(R.id.activity_welcome_register_button);
        mHeaderTextView = (AppCompatTextView) findViewById(R.id.activity_welcome_header_text_view);
        mSubHeaderTextView = (AppCompatTextView) findViewById(R.id.activity_welcome_sub_header_text_view);

        // Radius 2 with offsets 3 and 3 draws a soft black shadow down and to the right of the
        // text.
        mHeaderTextView.setShadowLayer(2, 3, 3, Color.BLACK);
        mSubHeaderTextView.setShadowLayer(2, 3, 3, Color.BLACK);

        mViewPager = (ViewPager) findViewById(R.id.activity_welcome_view_pager);
        mViewPager.setAdapter(new WelcomePagerAdapter(getLayoutInflater()));
        mTitlePageIndicator = (LinePageIndicator) findViewById(R.id.activity_welcome_title_page_indicator);
        // The listener goes on the indicator rather than the pager because setViewPager makes the
        // indicator the pager's own page-change listener, which then forwards each event to this
        // one.
        mTitlePageIndicator.setOnPageChangeListener(mOnPageChangedListener);
        mTitlePageIndicator.setViewPager(mViewPager);

        mLoginButton.setOnClickListener(mLoginClickListener);
        mRegisterButton.setOnClickListener(mRegisterClickListener);

        mHeaderTextView.setText(getString(R.string.welcome_header_text));
        // Set by hand because ViewPager does not call onPageSelected for the page shown first, so
        // page 0's text would otherwise be missing.
        mSubHeaderTextView.setText(getString(R.string.welcome_sub_header_text_one));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
