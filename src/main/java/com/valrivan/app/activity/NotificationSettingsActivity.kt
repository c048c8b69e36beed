/*
 * Shows a two-row screen of push and email notification toggles and keeps it in step with the
 * current user. Each resume reads the cached user and builds the list from its flags at once. It
 * then asks AccountClient for a fresh user and rebuilds the list after the reply is mapped into
 * the local store. Taps come through the adapter's click stream: the handler flips the matching
 * flag, redraws, sends both flags with persistSettings and writes them onto the local user. The
 * two flags are the shared state and are also kept in the instance-state bundle across recreation.
 */
package com.valrivan.app.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.valrivan.app.R
import com.valrivan.app.adapter.recycler.NotificationSettingsAdapter
import com.valrivan.app.base.FeedbackActivity
import com.valrivan.app.helper.UserHelper
import com.valrivan.app.model.account.request.UpdateNotificationRequest
import com.valrivan.app.model.user.UserDto
import com.valrivan.app.network.client.AccountClient
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility

import io.reactivex.disposables.Disposable

import androidx.recyclerview.widget.RecyclerView

import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

class NotificationSettingsActivity : FeedbackActivity() {
    /**
     * Current push choice; the adapter, the server request and the local user are all filled from
     * this and mEmailSelected.
     */
    private var mPushSelected: Boolean = false
    private var mEmailSelected: Boolean = false
    private var adapter: NotificationSettingsAdapter? = null
    /**
     * Looked up with findViewById on every access, so it can only be read after setContentView in
     * onCreate.
     */
    private val activity_notification_settings_recycler_view: RecyclerView get() = findViewById<RecyclerView>(R.id.activity_notification_settings_recycler_view)
    /**
     * Holds the click subscription from the most recent buildLayout; it is disposed in onDestroy.
     */
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_settings)
        // Null on first launch; on recreation both flags come back from the bundle written by
        // onSaveInstanceState, with string resources as keys.
        if (savedInstanceState != null) {
            mPushSelected = savedInstanceState.getBoolean(getString(R.string.intent_push_selected))
            mEmailSelected = savedInstanceState.getBoolean(getString(R.string.intent_email_selected))
        }
        initActionBar()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so the settings are read again each time the
        // activity resumes.
        fetchSettings()
    }

    override fun onStart() {
        super.onStart()
        // The session opened here is closed in onStop, so it spans the time the activity is
        // started.
        FeedbackFlurryUtility.onStartSession(this)
    }

    override fun onStop() {
        super.onStop()
        FeedbackFlurryUtility.onEndSession(this)
    }

    override fun onDestroy() {
        // Stops delivery of row clicks to this activity's handler before the activity is torn
        // down.
        disposable?.dispose()
        super.onDestroy()
    }

    private fun initActionBar() {
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }
        setActionBarTitle(supportActionBar, getString(R.string.action_bar_title_notification_settings))
    }

    /**
     * Builds twice: first from the cached user so the list shows at once, then again from the
     * server copy once it arrives.
     */
    private fun fetchSettings() {
        val user = UserHelper.getInstance().currentUser
        // With no current user nothing is requested and the recycler gets no adapter, so the list
        // stays empty.
        if (user != null) {
            mPushSelected = user.pushNotification
            mEmailSelected = user.emailNotification
            buildLayout()
            AccountClient.getInstance().getUser(object : Callback<UserDto> {
                override fun success(userResponse: UserDto, response: Response) {
                    val userHelper = UserHelper.getInstance()
                    // The response is copied onto the stored user, and the flags are then read
                    // back from that stored object rather than from the DTO.
                    val userInstance = userHelper.findOrCreateWithApiId(userResponse.apiId)
                    userHelper.mapDto(userInstance, userResponse)
                    mPushSelected = userInstance.pushNotification
                    mEmailSelected = userInstance.emailNotification
                    buildLayout()

                }

                // On failure the list keeps the cached values it was first built with.
                override fun failure(error: RetrofitError) {
                    Toast.makeText(this@NotificationSettingsActivity, "Uh Oh! Cannot fetch notification settings!", Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    /**
     * Sends both flags together, so a single toggle also resends the unchanged one; success only
     * updates the stored user and does not rebuild.
     */
    private fun persistSettings() {
        val currentUser = UserHelper.getInstance().currentUser
        if (currentUser != null) {
            // The request takes email first, then push.
            AccountClient.getInstance().updateNotifications(currentUser.apiId, UpdateNotificationRequest(mEmailSelected, mPushSelected), object : Callback<UserDto> {
                override fun success(userResponse: UserDto, response: Response) {
                    val userHelper = UserHelper.getInstance()
                    userHelper.mapDto(userHelper.findOrCreateWithApiId(userResponse.apiId), userResponse)
                }

                override fun failure(error: RetrofitError) {
                    Toast.makeText(this@NotificationSettingsActivity, "Uh Oh! Cannot set notification settings!", Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    /**
     * Creates a new adapter from the current flags on every call and subscribes to its clicks.
     */
    private fun buildLayout() {
        adapter = NotificationSettingsAdapter(mPushSelected, mEmailSelected)
        // Toggle the tapped setting, send it to the server and store it on the local user
        disposable = adapter!!.itemClickSubject
                .subscribe { view ->
                    when (activity_notification_settings_recycler_view.getChildAdapterPosition(view)) {
                        NotificationSettingsAdapter.PUSH_POSITION -> {
                            mPushSelected = !mPushSelected
                            // The adapter keeps its own copy of each flag, so it must be set
                            // before notifyDataSetChanged or the checkbox redraws with the old
                            // value.
                            if (adapter != null) adapter!!.pushSelected = mPushSelected
                            if (adapter != null) adapter!!.notifyDataSetChanged()
                            // Called after the flip, so the request carries the new value.
                            persistSettings()
                        }
                        NotificationSettingsAdapter.EMAIL_POSITION -> {
                            mEmailSelected = !mEmailSelected
                            if (adapter != null) adapter!!.emailSelected = mEmailSelected
                            if (adapter != null) adapter!!.notifyDataSetChanged()
                            persistSettings()
                        }
                    }

                    // Runs for any emitted position and writes both flags onto the local user with
                    // update(), so the cache matches what was sent.
                    val user = UserHelper.getInstance().currentUser
                    if (user != null) {
                        user.pushNotification = mPushSelected
                        user.emailNotification = mEmailSelected
                        user.update()
                    }
                }

        activity_notification_settings_recycler_view.adapter = adapter
        activity_notification_settings_recycler_view.layoutManager = LinearLayoutManager(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(getString(R.string.intent_push_selected), mPushSelected)
        outState.putBoolean(getString(R.string.intent_email_selected), mEmailSelected)
    }

    /**
     * Reads the same keys onCreate already read; it runs after onStart and before onResume's
     * fetch.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        mPushSelected = savedInstanceState.getBoolean(getString(R.string.intent_push_selected))
        mEmailSelected = savedInstanceState.getBoolean(getString(R.string.intent_email_selected))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button enabled in initActionBar behaves like back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
