/*
 * Login screen that takes an email and password, validates them, submits a LoginRequest through
 * AccountClient and either opens MainActivity or restores the form. The login button is enabled
 * only while both fields hold non-blank text. Clicking it runs isValid, which fills mEmail and
 * mPassword for the asynchronous callback to read. During a request the buttons give way to a
 * progress bar. Both the success and failure paths of the callback undo this unless the login
 * succeeds.
 */
package com.valrivan.app.activity;

import android.content.Intent;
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
import com.valrivan.app.helper.AuthenticationHelper;
import com.valrivan.app.model.account.request.LoginRequest;
import com.valrivan.app.model.account.response.LoginResponse;
import com.valrivan.app.network.client.AccountClient;
import com.valrivan.app.utility.string.StringUtility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends FeedbackActivity {

    // setup the activity elements
    private ProgressBar mProgressBar;
    private AppCompatTextView mErrorText;
    private AppCompatButton mLoginButton;
    private AppCompatButton mForgotPasswordButton;
    private AppCompatEditText mEmailEditText;
    private AppCompatEditText mPasswordEditText;

    /**
     * Snapshots of the field text, refreshed by isValid on every login click and read later by the
     * network callback, so they hold what was validated even if the user edits the fields
     * meanwhile.
     */
    private String mEmail;
    private String mPassword;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Order matters: initListeners dereferences the view fields that initControls assigns, so
        // swapping these calls would leave the fields null when listeners are attached.
        this.initControls();
        this.initListeners();
        this.initActionBar();
    }

    /**
     * @description
     * initialize view elements
     */
    private void initControls() {
        this.mErrorText = (AppCompatTextView)findViewById(R.id.activity_login_error);
        this.mLoginButton = (AppCompatButton)findViewById(R.id.activity_login_login_button);
        this.mForgotPasswordButton = (AppCompatButton)findViewById(R.id.activity_login_forgot_password_button);
        this.mEmailEditText = (AppCompatEditText)findViewById(R.id.activity_login_email);
        this.mPasswordEditText = (AppCompatEditText)findViewById(R.id.activity_login_password);
        this.mProgressBar = (ProgressBar)findViewById(R.id.activity_login_progress_bar);
    }

    /**
     * @description
     * set on click listeners
     */
    private void initListeners() {
        // monitor text changes in the email and password fields
        this.mEmailEditText.addTextChangedListener(this.mTextWatcher);
        this.mPasswordEditText.addTextChangedListener(this.mTextWatcher);

        // set on click listeners
        this.mLoginButton.setOnClickListener(this.mLoginClickListener);
        this.mForgotPasswordButton.setOnClickListener(this.mForgotPasswordClickListener);
    }

    /**
     * @description
     *  init the actionbar
     */
    private void initActionBar() {
        // Assumes the activity theme supplies an action bar, since getSupportActionBar returns
        // null when there is none.
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        this.setActionBarTitle(actionBar, this.getString(R.string.action_bar_title_login));
    }

    /**
     *  @description
     *  check input validation
     */
    private boolean isValid() {

        boolean isValid = true;
        // Holds only the last failing check's message, so a single error line is shown.
        String error = "";

        // pull the string values out for easier communication
        this.mEmail = this.mEmailEditText.getText().toString();
        this.mPassword = this.mPasswordEditText.getText().toString();

        // all fields required
        if(this.mEmailEditText.getText().toString().trim().length() == 0 || this.mPasswordEditText.getText().toString().trim().length() == 0) {
            // Trimming means input like "   " counts as empty, matching the rule the text watcher
            // uses to enable the button.
            error = getString(R.string.validation_all_fields_required);
            isValid = false;
        }

        // requires valid email format
        if (!StringUtility.isEmailAddress(this.mEmail)) {
            // Runs even when the required-fields check already failed; if both fail, this
            // assignment replaces the earlier message and only the format error is displayed.
            error = getString(R.string.validation_email_address_format);
            isValid = false;
        }

        if (!isValid) {
            this.mErrorText.setText(error);
            this.mErrorText.setVisibility(View.VISIBLE);
        }
        else {
            this.mErrorText.setText("");
            // INVISIBLE rather than GONE keeps the error line's space, so the layout does not
            // shift as errors appear and clear.
            this.mErrorText.setVisibility(View.INVISIBLE);
        }

        return isValid;
    }

    /**
     * @description
     * login button click listener
     */
    private final View.OnClickListener mLoginClickListener = new View.OnClickListener() {
        // Hides the keyboard before validating, so any error text is not covered by it.
        @Override
        public void onClick(View v) {
            // hide the soft keyboard on login button click
            hideKeyboard();

            // make sure user is logging in with a valid email and has all fields filled out
            if (isValid()) {

                // update the ui
                mLoginButton.setVisibility(View.GONE);
                // Hiding both buttons while the request is in flight stops a second submit or
                // navigation until the callback restores them.
                mForgotPasswordButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);

                // login the user
                AccountClient.getInstance().login(new LoginRequest(mEmail, mPassword), new Callback<LoginResponse>() {
                    @Override
                    public void success(LoginResponse response, Response response2) {

                        // A response that arrived but reports failure shows the server's own
                        // message, then restores the buttons and hides the progress bar so the
                        // user can retry.
                        if (!response.success) {
                            Toast.makeText(LoginActivity.this, response.message, Toast.LENGTH_LONG).show();
                            mProgressBar.setVisibility(View.GONE);
                            mLoginButton.setVisibility(View.VISIBLE);
                            mForgotPasswordButton.setVisibility(View.VISIBLE);
                        }
                        else {
                            // success, proceed to main activity
                            AuthenticationHelper.login(response, mPassword);

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // NEW_TASK with CLEAR_TASK drops the existing task, including this
                            // screen, so pressing back in MainActivity does not return to login;
                            // CLEAR_TASK has effect only alongside NEW_TASK.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // Finishes this activity as well, so it is not left behind once
                            // MainActivity starts.
                            finish();
                        }
                    }

                    @Override
                    public void failure(RetrofitError retrofitError) {
                        // Reached when the request itself fails, such as a network or HTTP error.
                        // A generic connection message is shown instead of server text, the form
                        // is restored, and the error goes to the application's logger.
                        Toast.makeText(LoginActivity.this , getString(R.string.error_unable_to_connect), Toast.LENGTH_LONG).show();
                        mProgressBar.setVisibility(View.GONE);
                        mLoginButton.setVisibility(View.VISIBLE);
                        mForgotPasswordButton.setVisibility(View.VISIBLE);
                        FeedbackApplication.LogRetrofitError(retrofitError);
                    }
                });
            }
        }
    };

    /**
     * @description
     * forgot password button click listener
     */
    private final View.OnClickListener mForgotPasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the forgot-password screen on top without finishing this one, so back returns
            // here.
            Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
            startActivity(intent);
        }
    };

    /**
     * @description
     * username/password field text watcher
     * the login button is only enabled if the user has entered something in both text boxes
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        // One watcher instance serves both fields, so any edit to either field rechecks both. For
        // example, typing into the email while the password is blank keeps the button disabled.
        @Override
        public void afterTextChanged(Editable s) {
            // toggle the login button based on information being entered
            mLoginButton.setEnabled(mEmailEditText.getText().toString().trim().length() > 0 && mPasswordEditText.getText().toString().trim().length() > 0);
        }
    };

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Overridden Methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // handle action bar item clicks
        switch (item.getItemId()) {
            case android.R.id.home:
                // Treats the action bar home icon as a back press.
                this.onBackPressed();
                return true;
            default:
                // Other items fall through to the superclass handling.
                return super.onOptionsItemSelected(item);
        }
    }
}
