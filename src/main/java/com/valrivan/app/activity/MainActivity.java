/*
 * Main screen of the app: a swipeable pager of the user's active bikes, a button bar, and two
 * slide-up panels (bike list and reminder list) that open and close through height animations.
 * buildLayout reloads bikes from BikeHelper and rebuilds the list and pager adapters and the
 * reminders list; it runs on create, on a local broadcast, after child activities return OK and on
 * a dialog callback. mBikes is shared by the list adapter, the pager adapter and the selection
 * listeners, so list positions and pager pages line up. The current bike is kept in
 * FeedbackApplication, is updated on page changes and list taps, and is read when the Strava flows
 * finish. Reminder completion is saved locally and flagged for upload; completed rows stay visible
 * until the reminder panel collapses.
 */
package com.valrivan.app.activity;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valrivan.app.R;
import com.valrivan.app.adapter.listView.MyBikesAdapter;
import com.valrivan.app.adapter.listView.RemindersAdapter;
import com.valrivan.app.adapter.viewpager.BikePagerAdapter;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.base.StravaActivity;
import com.valrivan.app.dialogfragment.BikeInfoDialogFragment;
import com.valrivan.app.helper.AuthenticationHelper;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.helper.ReminderHelper;
import com.valrivan.app.helper.StravaHelper;
import com.valrivan.app.helper.UserHelper;
import com.valrivan.app.intentservice.UserSyncService;
import com.valrivan.app.model.reminder.ReminderDto;
import com.valrivan.app.model.strava.Gear;
import com.valrivan.app.network.client.ReminderClient;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.utility.preferences.FeedbackPreferences;
import com.valrivan.app.view.dialog.FeedbackListAlertDialog;
import com.google.firebase.messaging.FirebaseMessaging;
import com.parse.ParsePush;

import greenDao.Bike;
import greenDao.Reminder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Also receives row check events from RemindersAdapter and Strava callbacks from
 * BikeInfoDialogFragment.
 */
public class MainActivity extends StravaActivity implements RemindersAdapter.RemindersAdapterListener,
        BikeInfoDialogFragment.OnBikeInfoDialogFragmentListener
{

    //--------------------------------------
    // Constants
    //--------------------------------------

    private static final int REQUEST_MANAGE_BIKE = 100;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; the manage
     * and add bike codes lead to the same full rebuild.
     */
    private static final int REQUEST_ADD_BIKE = 101;
    private static final int REQUEST_ADD_REMINDER = 102;
    /**
     * Length of each panel expand or collapse animation in milliseconds, as
     * ValueAnimator.setDuration takes it.
     */
    private static final int ANIMATION_DURATION = 200;
    /**
     * Tag used to find a shown BikeInfoDialogFragment so its layout can be rebuilt after Strava
     * data changes.
     */
    public static final String BIKE_INFO_DIALOG_FRAGMENT_TAG = "BikeInfoDialogFragment";

    //--------------------------------------
    // UI Components
    //--------------------------------------

    private LinearLayout mButtonContainer;
    /**
     * mBikesContainer and mRemindersContainer are the two slide-up panels whose layout height is
     * animated; mBikeLayout and mNoBikeLayout are switched between depending on whether any active
     * bike exists.
     */
    private FrameLayout mBikesContainer, mRemindersContainer, mBikeLayout;
    private AppCompatImageButton mBikesCloseButton, mReminderCloseButton;
    private ListView mBikesListView, mRemindersListView;
    private AppCompatTextView mRemindersEmptyView;
    private AppCompatButton mMyBikesButton, mReminderButton, mAddBikeButton, mAddBikeContainerButton, mAddReminderContainerButton,
            mComponentsButton, mMaintenanceButton, mRecordsButton;
    private ActionBar mActionBar;
    private ViewPager mViewPager;
    private RelativeLayout mNoBikeLayout;

    //--------------------------------------
    // Variables
    //--------------------------------------

    private List<Bike> mBikes;
    /**
     * The same list instance is handed to RemindersAdapter, so removing items here and calling
     * notifyDataSetChanged updates the rows on screen.
     */
    private List<Reminder> mReminders;
    private MyBikesAdapter mBikesAdapter;
    private RemindersAdapter mReminderAdapter;
    /**
     * Rebuilds the layout whenever the intent_update_main_activity action is broadcast; registered
     * in onCreate and unregistered in onDestroy so the two calls stay paired.
     */
    private BroadcastReceiver mReceiver;
    private BikePagerAdapter mPagerAdapter;

    // Expansion state of the slide-up panels

    private boolean isReminderExpanded = false;
    /**
     * At most one panel is open at a time: each opening listener collapses the other panel first,
     * and no other code sets these flags to true.
     */
    private boolean isBikeExpanded = false;

    //--------------------------------------
    // Activity lifecycle events
    //--------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be looked up before initListeners attaches handlers to them and before
        // buildLayout fills the adapters.
        initControls();
        initListeners();
        initActionBar();
        buildLayout();

        // The anonymous receiver holds a reference to this activity until it is unregistered in
        // onDestroy.
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                buildLayout();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.intent_update_main_activity));
        // Registered after the first buildLayout, so a broadcast can only trigger a rebuild once
        // the views are already filled.
        registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Matches the registerReceiver in onCreate; unregistering a receiver that was never
        // registered throws, so the two lifecycle methods must stay together.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child activities leave the screen as it is; only RESULT_OK triggers
        // a refresh.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                // Managing or adding a bike can change the bike list itself, so the whole layout,
                // pager and reminders are rebuilt.
                case REQUEST_MANAGE_BIKE:
                case REQUEST_ADD_BIKE:
                    buildLayout();
                    break;
                // Only the reminder list is reloaded and re-sorted, because adding or editing a
                // reminder does not change the bikes.
                case REQUEST_ADD_REMINDER:
                    buildReminders();
                    break;
                // For request code 2234, a current bike with no Strava id goes on to pick Strava
                // gear, while a linked bike only refreshes the open bike info dialog.
                case 2234:
                    Bike currentBike = FeedbackApplication.getCurrentBike();
                    if (currentBike != null)
                    {
                        if (currentBike.getStravaId() == null)
                        {
                            requestStravaBikes();
                        }
                        else
                        {
                            refreshBikeInfoDialog();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back first closes any open panel and is consumed; the activity is only left when both
        // panels are already closed.
        if (isReminderExpanded || isBikeExpanded)
        {
            if (isReminderExpanded)
            {
                collapseReminder();
            }
            if (isBikeExpanded)
            {
                collapseMyBikes();
            }
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A full sync for the stored user id is started every time the activity becomes visible.
        Intent intent = new Intent(this, UserSyncService.class);
        intent.putExtra(getString(R.string.user_id), FeedbackPreferences.getInstance().getUserId());
        intent.putExtra(getString(R.string.sync_type), UserSyncService.SYNC_TYPE_ALL);
        // From Android O, background services must be started with startForegroundService, and the
        // service then has to call startForeground shortly after it starts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            startForegroundService(intent);
        } else{
            startService(intent);
        }
        // Add installation to channel for targeted push notifications
        if (UserHelper.getInstance().getCurrentUser() != null)
        {
            // Push subscriptions and the Strava check only run when a user is signed in; the same
            // notification id string is used as the channel and the topic name.
            String notificationId = getString(R.string.parse_notification_id);
            ParsePush.subscribeInBackground(notificationId);
            FirebaseMessaging.getInstance().subscribeToTopic(notificationId);
            ParsePush.subscribeInBackground(notificationId);
            verifyStravaCredentials();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Panels are collapsed before the new configuration applies, because the expanded height
        // is a pixel value taken from the pager and button bar at expansion time and would not
        // match the new dimensions.
        if (isReminderExpanded)
        {
            collapseReminder();
        }
        if (isBikeExpanded)
        {
            collapseMyBikes();
        }
        super.onConfigurationChanged(newConfig);
    }

    //--------------------------------------
    // Helper methods
    //--------------------------------------

    private void initControls()
    {
        // Each field is bound to its view id from activity_main; a missing id would leave the
        // field null and fail in initListeners.
        mBikesContainer = findViewById(R.id.activity_main_bikes_container);
        mRemindersContainer = findViewById(R.id.activity_main_reminders_container);
        mButtonContainer = findViewById(R.id.activity_main_button_container);
        mBikesCloseButton = findViewById(R.id.activity_main_reminders_container_close_bike_button);
        mReminderCloseButton = findViewById(R.id.activity_main_reminders_container_close_reminder_button);
        mMyBikesButton = findViewById(R.id.activity_main_my_bikes_button);
        mReminderButton = findViewById(R.id.activity_main_reminders_button);
        mNoBikeLayout = findViewById(R.id.activity_main_no_bikes_layout);
        mBikeLayout = findViewById(R.id.activity_main_bikes_layout);
        mAddBikeContainerButton = findViewById(R.id.activity_main_bikes_container_add_bike_button);
        mAddReminderContainerButton = findViewById(R.id.activity_main_reminders_container_add_reminder_button);
        mAddBikeButton = findViewById(R.id.fragment_my_bikes_add_bike_button);
        mComponentsButton = findViewById(R.id.activity_main_components_button);
        mMaintenanceButton = findViewById(R.id.activity_main_maintenance_button);
        mRecordsButton = findViewById(R.id.activity_main_records_button);
        mBikesListView = findViewById(R.id.activity_main_bikes_container_list_view);
        mRemindersListView = findViewById(R.id.activity_main_reminders_container_list_view);
        mRemindersEmptyView = findViewById(R.id.activity_main_reminders_empty_view);
        mViewPager = findViewById(R.id.activity_main_pager);
    }

    /**
     * Both add-bike buttons (in the panel and in the no-bike layout) share one listener, so they
     * behave the same.
     */
    private void initListeners()
    {
        mReminderButton.setOnClickListener(mReminderListener);
        mReminderCloseButton.setOnClickListener(mReminderCloseListener);
        mRemindersListView.setOnItemClickListener(mReminderSelectedListener);
        mAddReminderContainerButton.setOnClickListener(mAddReminderListener);
        mMyBikesButton.setOnClickListener(mMyBikeListener);
        mBikesCloseButton.setOnClickListener(mMyBikeCloseListener);
        mBikesListView.setOnItemClickListener(mBikeSelectedListener);
        mAddBikeContainerButton.setOnClickListener(mAddBikeListener);
        mAddBikeButton.setOnClickListener(mAddBikeListener);
        mComponentsButton.setOnClickListener(mComponentListener);
        mMaintenanceButton.setOnClickListener(mMaintenanceListener);
        mRecordsButton.setOnClickListener(mRecordsListener);
        mViewPager.addOnPageChangeListener(mPageChangedListener);
    }

    /**
     * getSupportActionBar is used without a null check, so the activity theme must supply an
     * action bar.
     */
    private void initActionBar()
    {
        mActionBar = getSupportActionBar();
        mActionBar.setHomeButtonEnabled(false);
        setActionBarTitle(mActionBar, getString(R.string.action_bar_title_main_activity));
    }

    /**
     * With no active bikes, or a null list, only the placeholder layout is shown and the pager and
     * reminders keep whatever adapters they had before.
     */
    private void buildLayout()
    {
        mBikes = BikeHelper.getInstance().activeBikesForUser();
        if (mBikes != null && mBikes.size() > 0)
        {
            mBikeLayout.setVisibility(View.VISIBLE);
            mNoBikeLayout.setVisibility(View.GONE);
            mBikesAdapter = new MyBikesAdapter(this, mBikes);
            mBikesListView.setAdapter(mBikesAdapter);
            // Pager and reminders are rebuilt only when bikes exist, and the pager is built from
            // the same mBikes list as the panel's list adapter.
            buildViewPager();
            buildReminders();
        }
        else
        {
            mBikeLayout.setVisibility(View.GONE);
            mNoBikeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the pager to the bike stored as current, matched by name, and falls back to the
     * first page when there is no current bike or no name match.
     */
    private void buildViewPager()
    {
        mPagerAdapter = new BikePagerAdapter(this, mBikes);
        // Keeps one page on each side of the visible one alive.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mPagerAdapter);
        boolean currentBikeFound = false;
        Bike currentBike = FeedbackApplication.getCurrentBike();
        if (currentBike != null)
        {
            int i = 0;
            for (Bike bike : mBikes)
            {
                // Bikes with a null name, or a current bike with a null name, never match; if
                // several bikes share a name the first one wins.
                if(bike.getName() != null && currentBike.getName() != null)
                {
                    if (bike.getName().equals(currentBike.getName()))
                    {
                        currentBikeFound = true;
                        // The panel's add button is labelled with the upper-cased name of the
                        // restored bike, for example "ADD REMINDER TO ROAD BIKE".
                        mAddReminderContainerButton.setText(String.format(Locale.getDefault(), "ADD REMINDER TO %s", bike.getName().toUpperCase()));
                        mViewPager.setCurrentItem(i, true);
                        break;
                    }
                }
                // i counts every bike visited, including ones skipped for a null name, so it stays
                // equal to the pager position.
                i++;
            }
        }
        if (!currentBikeFound)
        {
            mViewPager.setCurrentItem(0, true);
        }
    }

    private void buildReminders()
    {
        mReminders = ReminderHelper.getInstance().remindersForUser();
        // Sorts newest reminder date first. Reminders with no date sort last.
        Collections.sort(mReminders, new Comparator<Reminder>()
        {
            public int compare(Reminder reminder, Reminder otherReminder)
            {
                if (reminder.getDateOfReminder() != null && otherReminder.getDateOfReminder() != null)
                {
                    return otherReminder.getDateOfReminder().compareTo(reminder.getDateOfReminder());
                }
                // Example: a dated reminder against an undated one gives 0 - 1 = -1, so the dated
                // one sorts first; undated against dated gives 1 - 0 = 1; two undated give 0 and
                // keep their order.
                return (reminder.getDateOfReminder() == null ? 1 : 0) - (otherReminder.getDateOfReminder() == null ? 1 : 0);
            }
        });
        mReminderAdapter = new RemindersAdapter(this, mReminders, this);
        // The empty view is shown by the ListView whenever the adapter has no rows.
        mRemindersListView.setEmptyView(mRemindersEmptyView);
        mRemindersListView.setAdapter(mReminderAdapter);
    }

    /**
     * Removes reminders marked completed from the visible list and saves them as a batch; it runs
     * whenever the reminder panel collapses and after completing all occurrences of a recurring
     * reminder.
     */
    private void resetReminders()
    {
        List<Reminder> completedReminders = new ArrayList<>();
        for (Reminder reminder : mReminderAdapter.getItems())
        {
            if (reminder.getIsCompleted())
            {
                completedReminders.add(reminder);
            }
        }
        // When nothing is completed, the list is not changed and nothing is saved.
        if (completedReminders.size() > 0)
        {
            // Completed reminders are collected from the adapter first and removed afterwards,
            // because removing from a list while looping over it with for-each would throw
            // ConcurrentModificationException.
            mReminders.removeAll(completedReminders);
            mReminderAdapter.notifyDataSetChanged();
            ReminderHelper.getInstance().updateReminders(completedReminders);
        }
    }

    //--------------------------------------
    // Option Menu
    //--------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Every branch falls through to super.onOptionsItemSelected, whose return value is what
        // the menu receives.
        switch (item.getItemId())
        {
            case R.id.menu_main_send_us_feedback:
                // The message/rfc822 type narrows the chooser to email apps; the body starts with
                // blank lines followed by device and app details.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_default_recipient)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_default_subject));
                intent.putExtra(Intent.EXTRA_TEXT, String.format("\n\n\nBrand: %s\nModel: %s\nManufacturer: %s\nPhone Version: %s\nApp Version %s (%d)",
                        Build.BRAND, Build.MODEL, Build.MANUFACTURER, Build.VERSION.RELEASE, "1.3.2", 54));

                // The event is logged before the chooser starts, so it is recorded even when no
                // email client exists.
                try
                {
                    FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_submit_feedback));
                    startActivity(Intent.createChooser(intent, getString(R.string.email_send_email)));
                }
                catch (ActivityNotFoundException ex)
                {
                    // With no app that can handle the intent, a one-button dialog is shown and its
                    // single entry only dismisses it.
                    final FeedbackListAlertDialog alertDialog = new FeedbackListAlertDialog(this, getString(R.string.alert_dialog_error),
                            getString(R.string.alert_dialog_no_email_clients), new String[]{getString(R.string.alert_dialog_close)});
                    alertDialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                break;
            // Started for a result so that returning with RESULT_OK rebuilds the bike layout.
            case R.id.menu_main_manage_bikes:
                Intent manageBikeIntent = new Intent(this, ManageBikeActivity.class);
                startActivityForResult(manageBikeIntent, REQUEST_MANAGE_BIKE);
                break;
            case R.id.menu_main_notification_settings:
                Intent notificationIntent = new Intent(this, NotificationSettingsActivity.class);
                startActivity(notificationIntent);
                break;
            case R.id.menu_main_account_settings:
                Intent accountSettingsIntent = new Intent(this, AccountSettingsActivity.class);
                startActivity(accountSettingsIntent);
                break;
            case R.id.menu_main_about_feedback:
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            // Logout clears the session through AuthenticationHelper, opens the welcome screen and
            // finishes this activity so back does not return to it.
            case R.id.menu_main_logout:
                AuthenticationHelper.logout();
                Intent logoutIntent = new Intent(this, WelcomeActivity.class);
                startActivity(logoutIntent);
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    //--------------------------------------
    // Panel expansion
    //--------------------------------------

    private void collapseAllMenus()
    {
        if (isReminderExpanded)
        {
            collapseReminder();
        }
        if (isBikeExpanded)
        {
            collapseMyBikes();
        }
    }

    /**
     * Collapsing the reminder panel also drops completed reminders from the list and saves them.
     */
    private void collapseReminder()
    {
        collapseView(mRemindersContainer);
        isReminderExpanded = false;
        mReminderButton.setSelected(false);
        resetReminders();
    }

    private void collapseMyBikes()
    {
        collapseView(mBikesContainer);
        isBikeExpanded = false;
        mMyBikesButton.setSelected(false);
    }

    private void collapseView(final ViewGroup layout)
    {
        // The animation starts from the panel's current measured height, so collapsing part way
        // through an expansion shrinks from wherever it got to.
        ValueAnimator collapse = ValueAnimator.ofInt(layout.getMeasuredHeight(), 0);
        collapse.setDuration(ANIMATION_DURATION);
        collapse.setInterpolator(new LinearInterpolator());
        collapse.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                // Each frame writes the animated value into the layout params and asks for a new
                // layout; the height change only shows after requestLayout.
                layout.getLayoutParams().height = (int) animation.getAnimatedValue();
                layout.requestLayout();
            }
        });
        collapse.start();
    }

    /**
     * Opens a panel to cover the pager and button bar together; for example, a 900 px pager and a
     * 150 px button bar give a 1050 px target height.
     */
    private void expandView(final ViewGroup layout)
    {
        // Moves the panel to the top of its parent's drawing order so it slides over its siblings
        // instead of under them.
        layout.bringToFront();
        ValueAnimator expand = ValueAnimator.ofInt(layout.getMeasuredHeight(),
                mViewPager.getMeasuredHeight() + mButtonContainer.getMeasuredHeight());
        expand.setDuration(ANIMATION_DURATION);
        expand.setInterpolator(new LinearInterpolator());
        expand.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                layout.getLayoutParams().height = (int) animation.getAnimatedValue();
                layout.requestLayout();
            }
        });
        expand.start();
    }

    /**
     * Asks BikeHelper to fetch the bike with this API id from the server.
     */
    private void syncBike(long bikeApiId)
    {
        BikeHelper.getInstance().getBikeFromApi(bikeApiId);
    }

    //--------------------------------------
    // Button Listeners
    //--------------------------------------

    private final View.OnClickListener mReminderCloseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (isReminderExpanded)
            {
                collapseReminder();
            }
        }
    };

    /**
     * Toggles the reminder panel; the bike panel is closed first so the two never overlap.
     */
    private final View.OnClickListener mReminderListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (isBikeExpanded)
            {
                collapseMyBikes();
            }
            if (isReminderExpanded)
            {
                collapseReminder();
            }
            else
            {
                expandView(mRemindersContainer);
                isReminderExpanded = true;
                mReminderButton.setSelected(true);
            }
        }
    };

    private final View.OnClickListener mMyBikeCloseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (isBikeExpanded)
            {
                collapseMyBikes();
            }
        }
    };

    /**
     * Toggles the bike panel; the reminder panel is closed first, which also removes its completed
     * reminders.
     */
    private final View.OnClickListener mMyBikeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (isReminderExpanded)
            {
                collapseReminder();
            }
            if (isBikeExpanded)
            {
                collapseMyBikes();
            }
            else
            {
                expandView(mBikesContainer);
                isBikeExpanded = true;
                mMyBikesButton.setSelected(true);
            }
        }
    };

    private final ViewPager.SimpleOnPageChangeListener mPageChangedListener = new ViewPager.SimpleOnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageSelected(int position)
        {
            // Pager positions index straight into mBikes because the pager adapter was built from
            // the same list.
            Bike bike = mBikes.get(position);
            if (bike != null)
            {
                // Bikes without an API id or a name keep the previous button label and are not
                // fetched from the server.
                if ((bike.getApiId() != null && bike.getName() != null))
                {
                    mAddReminderContainerButton.setText(String.format(Locale.getDefault(), "ADD REMINDER TO %s", bike.getName().toUpperCase()));
                    syncBike(bike.getApiId());
                }
            }
            // The selected bike becomes current in every case, so later Strava results and
            // restored pages refer to it.
            FeedbackApplication.setCurrentBike(bike);
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    };

    private final View.OnClickListener mComponentListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(MainActivity.this, ComponentListActivity.class);
            startActivity(intent);
        }
    };

    private final View.OnClickListener mMaintenanceListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            Intent intent = new Intent(MainActivity.this, MaintenanceTypeActivity.class);
            startActivity(intent);
        }
    };

    private final View.OnClickListener mRecordsListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(MainActivity.this, MaintenanceRecordsActivity.class);
            startActivity(intent);
        }
    };

    private final View.OnClickListener mAddBikeListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // A fresh Bike is stashed in FeedbackApplication before BikeNameActivity starts.
            FeedbackApplication.setStashBike(new Bike());
            Intent intent = new Intent(MainActivity.this, BikeNameActivity.class);
            startActivityForResult(intent, REQUEST_ADD_BIKE);
            // Panels are closed after the next screen starts, so an open reminder panel also has
            // its completed reminders removed.
            collapseAllMenus();
        }
    };

    private final View.OnClickListener mAddReminderListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent intent = new Intent(MainActivity.this, MaintenanceReminderActivity.class);
            startActivityForResult(intent, REQUEST_ADD_REMINDER);
            collapseAllMenus();
        }
    };

    private final AdapterView.OnItemClickListener mBikeSelectedListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            collapseAllMenus();
            // A list tap moves the pager to the same position, because the list and the pager use
            // the same bike list.
            mViewPager.setCurrentItem(position, true);
            Bike bike = mBikes.get(position);
            if (bike != null)
            {
                FeedbackApplication.setCurrentBike(bike);
            }
        }
    };

    private final AdapterView.OnItemClickListener mReminderSelectedListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            try
            {
                // The tapped reminder is read by position from mReminders, the list shown by the
                // adapter.
                if (mReminders != null)
                {
                    if (mReminders.size() > 0)
                    {
                        Reminder reminder = mReminders.get(position);
                        // Collapsing drops completed reminders from the list, so the tapped one is
                        // read first.
                        collapseAllMenus();
                        if (reminder != null)
                        {
                            Intent intent = new Intent(MainActivity.this, MaintenanceReminderActivity.class);
                            intent.putExtra(getString(R.string.intent_reminder_id), reminder.getId());
                            intent.putExtra(getString(R.string.intent_edit_mode), true);
                            startActivityForResult(intent, REQUEST_ADD_REMINDER);
                        }
                    }
                }
            }
            catch (Exception e)
            {
            }
        }
    };

    //--------------------------------------
    // Reminder Recurring Listener
    //--------------------------------------

    @Override
    public void onReminderChecked(final Reminder reminder, final boolean isChecked)
    {
        // Recurring reminders only react when checked; unchecking one changes nothing here.
        if (reminder.getIsRecurring())
        {
            if (isChecked)
            {
                // Three choices map to list positions 0, 1 and 2: complete this occurrence,
                // complete all occurrences, or close without changes.
                final FeedbackListAlertDialog alertDialog = new FeedbackListAlertDialog(this, "Recurring reminder",
                        "Would you like to complete this reminder only, or all future reminders?",
                        new String[]{getString(R.string.alert_dialog_this_reminder), getString(R.string.alert_dialog_all_reminders), getString(R.string.alert_dialog_close)}, true);
                alertDialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The dialog is not dismissed when the activity is already finishing, but
                        // the chosen action still runs.
                        if (!isFinishing())
                        {
                            alertDialog.dismiss();
                        }
                        switch (position)
                        {
                            case 0:
                                Integer lastRecurrenceMileage = reminder.getLastRecurrenceMileage();
                                Integer recurrenceIntervalMileage = reminder.getRecurrenceInterval();
                                // Example: last 0 and interval 500 give 500, stored as 501 after
                                // the increment below; last 501 and interval 500 give 1001, stored
                                // as 1002.
                                int newLastRecurrenceMileage = lastRecurrenceMileage < recurrenceIntervalMileage
                                        ? recurrenceIntervalMileage : lastRecurrenceMileage + recurrenceIntervalMileage;
                                // Prefix increment, so the saved value is one more than
                                // newLastRecurrenceMileage.
                                reminder.setLastRecurrenceMileage(++newLastRecurrenceMileage);
                                // The local record is flagged for upload and saved before the
                                // network call, so the change persists even if the upload fails.
                                reminder.setNeedsUpload(true);
                                reminder.update();
                                ReminderClient.getInstance().updateReminder(reminder.getBike(), reminder.getApiId(), new ReminderDto(reminder), new Callback<ReminderDto>()
                                {
                                    @Override
                                    public void success(ReminderDto reminderDto, Response response)
                                    {
                                        // The upload flag is cleared only after the server accepts
                                        // the update; on failure it stays true and the error is
                                        // only logged.
                                        reminder.setNeedsUpload(false);
                                        reminder.update();
                                    }

                                    @Override
                                    public void failure(RetrofitError error)
                                    {
                                        FeedbackApplication.LogRetrofitError(error);
                                    }
                                });
                                // Redraws the rows so the list shows the new recurrence mileage.
                                mReminderAdapter.notifyDataSetChanged();
                                break;
                            // Completing all occurrences marks the reminder completed and removes
                            // it from the list at once, rather than waiting for the panel to
                            // collapse.
                            case 1:
                                reminder.setIsCompleted(true);
                                reminder.setNeedsUpload(true);
                                reminder.update();
                                resetReminders();
                            default:
                                break;
                        }
                    }
                });
                alertDialog.show();
            }
        }
        else
        {
            // A one-time reminder follows the checkbox both ways, saved locally and flagged for
            // upload; it stays in the list until the panel collapses.
            reminder.setIsCompleted(isChecked);
            reminder.setNeedsUpload(true);
            reminder.update();
        }
    }

    /**
     * Called with the Strava gear the user picked; the gear data is copied onto the current bike,
     * saved, and shown in any open bike info dialog.
     */
    @Override
    protected void onStravaBikeSelected(Gear bike)
    {
        Bike currentBike = FeedbackApplication.getCurrentBike();
        if (currentBike != null)
        {
            // Without a current bike the picked gear is ignored.
            StravaHelper.getInstance().SyncBikeWithStravaGear(bike, currentBike);
            BikeHelper.getInstance().updateBike(currentBike);
            refreshBikeInfoDialog();
        }
    }

    /**
     * When no dialog with the tag is shown, nothing happens.
     */
    private void refreshBikeInfoDialog()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(BIKE_INFO_DIALOG_FRAGMENT_TAG);
        if (fragment != null)
        {
            ((BikeInfoDialogFragment) fragment).buildLayout();
        }
    }

    /**
     * With no stored Strava token the user is sent to authenticate first; otherwise the Strava
     * bikes are requested straight away.
     */
    @Override
    public void onBikeInfoDialogFragmentConnectToStrava()
    {
        if (TextUtils.isEmpty(FeedbackPreferences.getInstance().getStravaToken()))
        {
            authenticateStrava();
        }
        else
        {
            requestStravaBikes();
        }
    }

    /**
     * Lets the dialog trigger the same full rebuild used after managing bikes.
     */
    @Override
    public void onBikeInfoDialogFragmentRefreshMainActivity()
    {
        buildLayout();
    }

}
