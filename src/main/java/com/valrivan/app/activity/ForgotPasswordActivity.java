/*
 * Sends a forgot-password request for an entered email address. The text watcher enables the send
 * button only while the trimmed field is non-empty. A click runs isValid, which stores the text in
 * mEmail, then swaps the button for a progress bar and calls AccountClient. A confirmed success
 * shows a toast and finishes; a server-reported failure or a network error shows a toast and
 * restores the button so the user can retry.
 */
package com.valrivan.app.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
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
import com.valrivan.app.model.account.request.EmailRequest;
import com.valrivan.app.model.account.response.PasswordResponse;
import com.valrivan.app.network.client.AccountClient;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.utility.string.StringUtility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity that requests a forgot password email for the entered address.
 */
public class ForgotPasswordActivity extends FeedbackActivity {
    /**
     * Set by isValid and sent in the request only after validation passes.
     */
    private String mEmail;
    private AppCompatTextView mErrorText;
    private AppCompatButton mSendEmailButton;
    private AppCompatEditText mEmailEditText;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // initialize controls
        initControls();
        initListeners();
        initActionBar();
    }

    /**
     * Initialize controls
     */
    private void initControls() {
        mErrorText = (AppCompatTextView) findViewById(R.id.activity_forgot_password_error);
        mSendEmailButton = (AppCompatButton) findViewById(R.id.activity_forgot_password_send_email_button);
        mEmailEditText = (AppCompatEditText) findViewById(R.id.activity_forgot_password_email_edit_text);
        mProgressBar = (ProgressBar) findViewById(R.id.activity_forgot_password_progress_bar);
    }

    /**
     * Initialize listeners
     */
    private void initListeners() {
        // afterTextChanged runs only when the text changes, so the button's starting enabled state
        // comes from the layout.
        mEmailEditText.addTextChangedListener(mTextWatcher);
        mSendEmailButton.setOnClickListener(mSendEmailClickListener);
    }

    /**
     * Initialize the action bar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        setActionBarTitle(actionBar, getResources().getString(R.string.action_bar_title_forgot_password));
    }

    /**
     * ON_CLICK_LISTENER: for the send email button
     */
    private final View.OnClickListener mSendEmailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // hide soft keyboard
            hideKeyboard();

            // send forgot password request to server
            if (isValid()) {
                // flurry logging
                FeedbackFlurryUtility.logEvent(getString(R.string.flurry_event_forgot_password));

                // send email to server
                mSendEmailButton.setVisibility(View.GONE);
                // Hiding the send button while the request is pending keeps a second request from
                // being sent.
                mProgressBar.setVisibility(View.VISIBLE);

                AccountClient.getInstance().forgotPassword(
                        new EmailRequest(mEmail),
                        new Callback<PasswordResponse>() {
                            @Override
                            public void success(PasswordResponse passwordResponse, Response response) {
                                // The server answered but reported failure; its own message is
                                // shown and the button comes back for a retry.
                                if (!passwordResponse.success) {
                                    Toast.makeText(ForgotPasswordActivity.this, passwordResponse.message, Toast.LENGTH_LONG).show();
                                    mProgressBar.setVisibility(View.GONE);
                                    mSendEmailButton.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.email_forgot_password_sent), Toast.LENGTH_LONG).show();
                                    // The screen closes only once the server confirms the email
                                    // was sent.
                                    finish();
                                }
                            }

                            @Override
                            public void failure(RetrofitError retrofitError) {
                                // display error and show the send button again
                                Toast.makeText(ForgotPasswordActivity.this, getString(R.string.error_unable_to_connect), Toast.LENGTH_LONG).show();
                                mProgressBar.setVisibility(View.GONE);
                                mSendEmailButton.setVisibility(View.VISIBLE);
                                // Besides the generic toast, the error details go to the
                                // application's Retrofit error logging.
                                FeedbackApplication.LogRetrofitError(retrofitError);
                            }
                        });
            }
        }
    };

    /**
     * Validates the input email.
     *
     * @return true if input is valid; false if otherwise
     */
    private boolean isValid() {
        // Each failing check overwrites errorText, so the last failure wins. Example: a blank
        // email first fails the format check, then gets the "required" message instead.
        boolean isValid = true;
        String errorText = "";

        // validate email
        mEmail = mEmailEditText.getText().toString();

        // validate email format
        if (!StringUtility.isEmailAddress(mEmail)) {
            isValid = false;
            errorText = this.getString(R.string.validation_email_address_format);
        }

        // validate email address is not blank
        if (mEmailEditText.getText().toString().trim().length() == 0) {
            isValid = false;
            errorText = this.getString(R.string.validation_email_required);
        }

        // show error text if invalid; hide it otherwise
        if (!isValid) {
            mErrorText.setText(errorText);
            mErrorText.setVisibility(View.VISIBLE);
        } else {
            mErrorText.setText("");
            mErrorText.setVisibility(View.INVISIBLE);
        }

        return isValid;
    }

    /**
     * TEXT_WATCHER: prevents the user from clicking on the
     * send button if the email is blank.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimming keeps the button disabled when the field holds only spaces.
            String email = mEmailEditText.getText().toString().trim();
            mSendEmailButton.setEnabled(email.length() > 0);
        }
    };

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
                // Home closes the screen the same way as the back button.
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
