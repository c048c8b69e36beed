/*
 * Lets the user edit first name, last name and email, optionally change the password, and send the
 * change to the account API. buildLayout prefills the fields from the local user record. A
 * TextWatcher on the three profile fields shows an error and disables Save while any of them is
 * blank. Tapping Save runs isValid, which copies the trimmed inputs into member strings that the
 * click handler and the network callback then read. The local record is written first and the
 * request follows, with the progress bar replacing the Save button until the request finishes.
 */
package com.valrivan.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.UserHelper;
import com.valrivan.app.model.account.request.UpdateAccountRequest;
import com.valrivan.app.model.account.response.UpdateAccountResponse;
import com.valrivan.app.network.client.AccountClient;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.utility.preferences.FeedbackPreferences;
import com.valrivan.app.utility.string.StringUtility;

import greenDao.User;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AccountSettingsActivity extends FeedbackActivity {

    /**
     * Member variables
     */
    private String mFirstName  = "";
    /**
     * These fields and mFirstName hold trimmed snapshots of the inputs. Each isValid call
     * refreshes them, and the save listener and its callback read them afterwards. They start as
     * empty strings so that length checks work before the first save.
     */
    private String mLastName   = "";
    private String mEmail      = "";
    private String mOldPassword= "";
    private String mNewPassword= "";
    private String mConfirm    = "";

    /**
     * UI Controls
     */
    private AppCompatTextView      mErrorText             = null;
    private AppCompatTextView      mHeaderText            = null;
    private AppCompatButton        mSaveButton            = null;
    private ProgressBar            mProgressBar           = null;
    private AppCompatEditText      mFirstNameEditText     = null;
    private AppCompatEditText      mLastNameEditText      = null;
    private AppCompatEditText      mEmailEditText         = null;
    private AppCompatEditText      mOldPasswordEditText   = null;
    private AppCompatEditText      mNewPasswordEditText   = null;
    private AppCompatEditText      mConfirmEditText       = null;

    /**
     * Listeners
     */
    private final View.OnClickListener mSaveButtonListener =  new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The keyboard is hidden before validation, so it is gone whatever the outcome.
            hideKeyboard();

            if(isValid())
            {
                FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_update_account));

                // Swapping the button for the spinner blocks a second tap while the request is in
                // flight. Each exit path below, whether no user, success or failure, swaps them
                // back.
                mSaveButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);

                User user = UserHelper.getInstance().getCurrentUser();

                // With no current user there is nothing to update, so the spinner is undone and
                // nothing is sent.
                if(user == null)
                {
                    mProgressBar.setVisibility(View.GONE);
                    mSaveButton.setVisibility(View.VISIBLE);
                    return;
                }

                // The local record is changed and persisted here, before the server has answered.
                user.setFirstName(mFirstName);
                user.setLastName(mLastName);
                user.setEmail(mEmail);
                user.update();

                // A blank new-password field means the password is unchanged, so the password
                // stored in preferences is sent in its place.
                String password = mNewPassword.length() == 0
                        ? FeedbackPreferences.getInstance().getPassword() : mNewPassword;

                UpdateAccountRequest request = new UpdateAccountRequest(mFirstName, mLastName, mEmail, password);

                // The request is keyed by the user's API id taken from the local record.
                AccountClient.getInstance().updateAccount(user.getApiId(), request, new Callback<UpdateAccountResponse>() {
                    @Override
                    public void success(final UpdateAccountResponse response, final Response r)
                    {
                        // A reply with success false is shown to the user and leaves the stored
                        // password as it was.
                        if (!response.success)
                        {
                            Toast.makeText(AccountSettingsActivity.this, response.message, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Save new password if they want to update password, once the
                            // server has accepted it
                            if(mNewPassword.length() > 0)
                            {
                                FeedbackPreferences.getInstance().setPassword(mNewPassword);
                            }
                            Toast.makeText(AccountSettingsActivity.this, response.message, Toast.LENGTH_LONG).show();
                        }

                        mProgressBar.setVisibility(View.GONE);
                        mSaveButton.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void failure(final RetrofitError error) {

                        // Any Retrofit failure, network or HTTP, gets the same generic connection
                        // message, and the details go only to the error log.
                        final String message = AccountSettingsActivity.this.getString(R.string.error_unable_to_connect);

                        Toast.makeText(AccountSettingsActivity.this, message, Toast.LENGTH_LONG).show();

                        mProgressBar.setVisibility(View.GONE);
                        mSaveButton.setVisibility(View.VISIBLE);

                        // Log the error
                        FeedbackApplication.LogRetrofitError(error);
                    }
                });
            }
        }
    };

    /**
     * A live check wired only to the three profile fields; the password fields are checked only
     * when Save is tapped. It gates the Save button, so an empty profile field keeps Save
     * unclickable until it is filled.
     */
    final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // this space intentionally left blank
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // this space intentionally left blank
        }

        @Override
        public void afterTextChanged(Editable s) {
            String firstName = mFirstNameEditText.getText().toString().trim();
            String lastName  = mLastNameEditText.getText().toString().trim();
            String email     = mEmailEditText.getText().toString().trim();

            String errorMessage = "";
            boolean noErrors = true;

            // Check that all fields have text
            if(firstName.length() == 0 || lastName.length() == 0 || email.length() == 0)
            {
                noErrors = false;
                errorMessage = getString(R.string.validation_all_fields_required);
            }

            if(!noErrors)
            {
                mErrorText.setText(errorMessage);
                mErrorText.setVisibility(View.VISIBLE);
            }
            else
            {
                mErrorText.setText("");
                mErrorText.setVisibility(View.INVISIBLE);
            }

            // The disabled button is how this watcher enforces the required fields; the button
            // comes back on once all three fields hold non-blank text.
            mSaveButton.setEnabled(noErrors);
        }
    };

    /**
     * Overridden Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);

        // initControls must run first, because the listener and layout steps use the view fields
        // it assigns.
        initControls();

        initListeners();

        initActionBar();

        buildLayout();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The analytics session runs from onStart to onStop, matching the screen's visible
        // lifetime.
        FeedbackFlurryUtility.onStartSession(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        FeedbackFlurryUtility.onEndSession(this);
    }

    /**
     * Member Methods
     */
    private void initControls()
    {
        mErrorText              = (AppCompatTextView)findViewById(R.id.activity_account_settings_error);
        mHeaderText             = (AppCompatTextView)findViewById(R.id.header_grey_text);
        mSaveButton             = (AppCompatButton)findViewById(R.id.activity_account_settings_save_button);
        mProgressBar            = (ProgressBar)findViewById(R.id.activity_account_settings_progress_bar);
        mFirstNameEditText      = (AppCompatEditText)findViewById(R.id.activity_account_settings_first_name_edit_text);
        mLastNameEditText       = (AppCompatEditText)findViewById(R.id.activity_account_settings_last_name_edit_text);
        mEmailEditText          = (AppCompatEditText)findViewById(R.id.activity_account_settings_email_edit_text);
        mOldPasswordEditText    = (AppCompatEditText)findViewById(R.id.activity_account_settings_old_password_edit_text);
        mNewPasswordEditText    = (AppCompatEditText)findViewById(R.id.activity_account_settings_new_password_edit_text);
        mConfirmEditText        = (AppCompatEditText)findViewById(R.id.activity_account_settings_confirm_edit_text);
    }

    private void initListeners()
    {
        mFirstNameEditText.addTextChangedListener(mTextWatcher);
        mLastNameEditText.addTextChangedListener(mTextWatcher);
        mEmailEditText.addTextChangedListener(mTextWatcher);

        mSaveButton.setOnClickListener(mSaveButtonListener);
    }

    private void initActionBar()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        setActionBarTitle(actionBar, getString(R.string.action_bar_title_account_settings));
    }

    private void buildLayout()
    {
        // The prefill looks the user up by the id saved in preferences, and if no record is found
        // the fields are left as the layout has them.
        long userId = FeedbackPreferences.getInstance().getUserId();

        User user = UserHelper.getInstance().findEntityWithId(userId);

        if(user != null)
        {
            // The listeners are already attached at this point, so each setText fires the watcher
            // and the error state matches the prefilled values.
            mFirstNameEditText.setText(user.getFirstName());
            mLastNameEditText.setText(user.getLastName());
            mEmailEditText.setText(user.getEmail());
        }

        mHeaderText.setText(getString(R.string.header_text_account_settings));
    }

    /**
     * Reads all six inputs into the member fields, runs every check without stopping early, and
     * shows the message of the last check that failed. For example, a too-short new password typed
     * identically twice together with a wrong old password fails both the length check and the
     * old-password check, and only the old-password message is shown.
     */
    private boolean isValid()
    {
        mFirstName  = mFirstNameEditText.getText().toString().trim();
        mLastName   = mLastNameEditText.getText().toString().trim();
        mEmail      = mEmailEditText.getText().toString().trim();

        mOldPassword= mOldPasswordEditText.getText().toString().trim();
        mNewPassword= mNewPasswordEditText.getText().toString().trim();
        mConfirm    = mConfirmEditText.getText().toString().trim();

        String errorMessage = "";
        boolean isValid = true;

        // Check that all fields have text
        if(mFirstName.length() == 0 || mLastName.length() == 0 || mEmail.length() == 0)
        {
            isValid = false;
            errorMessage = getString(R.string.validation_all_fields_required);
        }

        // Check if it's an actual email address
        if(!StringUtility.isEmailAddress(mEmail))
        {
            // This runs even when the email is blank, so its message can replace the all-fields
            // message.
            isValid = false;
            errorMessage = getString(R.string.validation_email_address_format);
        }

        // They want to update the password
        if(mNewPassword.length() > 0 || mConfirm.length() > 0)
        {
            // Typing in either the new or the confirm field triggers the password checks. The old
            // password is checked only in this branch, so it can be left blank when the password
            // is not being changed.
            String savedPassword = FeedbackPreferences.getInstance().getPassword();

            // Verify they match
            if(!mNewPassword.equals(mConfirm))
            {
                isValid = false;
                errorMessage = getString(R.string.validation_password_match);
            }

            // The limits come from integer resources and are inclusive, so a length equal to
            // either limit passes.
            if( mNewPassword.length() > getResources().getInteger(R.integer.password_max_length) ||
                    mNewPassword.length() < getResources().getInteger(R.integer.password_min_length))
            {
                errorMessage = getString(R.string.validation_password_length_range);
                isValid = false;
            }

            // check to make sure old password typed in is correct
            if(!savedPassword.equals(mOldPassword))
            {
                // The old password is compared with the password stored in preferences, which is
                // also the one sent when no new password is given.
                isValid = false;
                errorMessage = getString(R.string.validation_password_old_match);
            }
        }

        if(!isValid)
        {
            mErrorText.setText(errorMessage);
            mErrorText.setVisibility(View.VISIBLE);
        }
        else
        {
            mErrorText.setText("");
            mErrorText.setVisibility(View.INVISIBLE);
        }

        return isValid;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // Up navigation reports RESULT_OK and finishes, rather than going through
                // onBackPressed.
                setResult(RESULT_OK);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
