/*
 * Runs sign-up as a chain started by the register button: isValid copies and checks the five
 * fields, then an e-mail check request runs and, only when the server accepts it, the account
 * request, each answer arriving in its own Retrofit callback. The values isValid stores in the
 * member fields are what both requests and the sign-in use, so validation must run before any
 * request. showProgress swaps the button for a spinner while the chain runs, and showError swaps
 * it back on any refusal or failure. Analytics sessions follow onStart and onStop.
 */
package com.valrivan.app.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.valrivan.app.model.account.request.CreateAccountRequest;
import com.valrivan.app.model.account.request.EmailRequest;
import com.valrivan.app.model.account.response.CreateAccountResponse;
import com.valrivan.app.model.account.response.LoginResponse;
import com.valrivan.app.model.account.response.VerifyResponse;
import com.valrivan.app.network.client.AccountClient;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;
import com.valrivan.app.utility.string.StringUtility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Creates an account once the server says the e-mail is free, then signs the user in as
 * LoginActivity does.
 */
public class RegisterActivity extends FeedbackActivity
{
	/**
	 * Set by isValid on each click and read by the callbacks, so the requests carry the text that
	 * passed validation even if the fields change while waiting.
	 */
	private String mFirstName;
	private String mLastName;
	private String mEmail;
	private String mPassword;
	private String mConfirm;

	private AppCompatTextView mErrorText;
	private AppCompatButton mRegisterButton;
	private ProgressBar mProgressBar;
	private AppCompatEditText mFirstNameEditText;
	private AppCompatEditText mLastNameEditText;
	private AppCompatEditText mEmailEditText;
	private AppCompatEditText mPasswordEditText;
	private AppCompatEditText mConfirmEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before initControls, whose findViewById lookups need it.
		setContentView(R.layout.activity_register);
		initControls();
		initListeners();
		initActionBar();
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
		mErrorText = findViewById(R.id.activity_register_error);
		mRegisterButton = findViewById(R.id.activity_register_register_button);
		mProgressBar = findViewById(R.id.activity_register_progress_bar);
		mFirstNameEditText = findViewById(R.id.activity_register_first_name_edit_text);
		mLastNameEditText = findViewById(R.id.activity_register_last_name_edit_text);
		mEmailEditText = findViewById(R.id.activity_register_email_edit_text);
		mPasswordEditText = findViewById(R.id.activity_register_password_edit_text);
		mConfirmEditText = findViewById(R.id.activity_register_confirm_edit_text);
	}

	private void initListeners()
	{
		mRegisterButton.setOnClickListener(mRegisterClickListener);
	}

	private void initActionBar()
	{
		ActionBar lActionBar = getSupportActionBar();
		lActionBar.setDisplayShowHomeEnabled(true);
		setActionBarTitle(lActionBar, getString(R.string.action_bar_title_register));
	}

	/**
	 * The rules of AccountSettingsActivity, with every field required; the first failing one is shown.
	 */
	private boolean isValid()
	{
		mFirstName = mFirstNameEditText.getText().toString().trim();
		mLastName = mLastNameEditText.getText().toString().trim();
		mEmail = mEmailEditText.getText().toString().trim();
		// Passwords are not trimmed, so leading or trailing spaces count toward the length and the
		// match check.
		mPassword = mPasswordEditText.getText().toString();
		mConfirm = mConfirmEditText.getText().toString();

		String lError = null;
		// Names and e-mail are already trimmed; the passwords are trimmed only for this test, so a
		// password of three spaces counts as empty.
		if (mFirstName.length() == 0 || mLastName.length() == 0 || mEmail.length() == 0 || mPassword.trim().length() == 0 || mConfirm.trim().length() == 0)
		{
			lError = getString(R.string.validation_all_fields_required);
		}
		else if (!StringUtility.isEmailAddress(mEmail))
		{
			lError = getString(R.string.validation_email_address_format);
		}
		else if (mPassword.length() > getResources().getInteger(R.integer.password_max_length)
				|| mPassword.length() < getResources().getInteger(R.integer.password_min_length))
		{
			lError = getString(R.string.validation_password_length_range);
		}
		else if (!mPassword.equals(mConfirm))
		{
			lError = getString(R.string.validation_password_match);
		}

		// INVISIBLE rather than GONE keeps the error line's space, so the form does not shift as
		// errors appear and clear.
		mErrorText.setText(lError == null ? "" : lError);
		mErrorText.setVisibility(lError == null ? View.INVISIBLE : View.VISIBLE);
		return lError == null;
	}

	private void showProgress(boolean show)
	{
		mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		// Hiding the button while a request runs keeps a second click from starting another chain.
		mRegisterButton.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Shows the message and gives the button back.
	 */
	private void showError(String message)
	{
		Toast.makeText(RegisterActivity.this, message, Toast.LENGTH_LONG).show();
		showProgress(false);
	}

	private final Callback<CreateAccountResponse> mCreateAccountCallback = new Callback<CreateAccountResponse>()
	{
		@Override
		public void success(CreateAccountResponse response, Response response2)
		{
			// A reply with success false is a refusal from the server; its message is shown as it
			// came.
			if (!response.success)
			{
				showError(response.message);
				return;
			}
			// A new account signs in with the same token and user a login returns
			LoginResponse lLogin = new LoginResponse();
			lLogin.authToken = response.authToken;
			lLogin.user = response.user;
			// Passes the untrimmed password that isValid stored, together with the login reply
			// built from the new account.
			AuthenticationHelper.login(lLogin, mPassword);

			Intent lIntent = new Intent(RegisterActivity.this, MainActivity.class);
			// NEW_TASK with CLEAR_TASK empties the task before MainActivity starts, so Back from
			// it does not return here.
			lIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(lIntent);
			finish();
		}

		@Override
		public void failure(RetrofitError error)
		{
			// Any RetrofitError, whether no connection or an HTTP error status, shows the same
			// connection message.
			showError(getString(R.string.error_unable_to_connect));
			FeedbackApplication.LogRetrofitError(error);
		}
	};

	private final Callback<VerifyResponse> mVerifyEmailCallback = new Callback<VerifyResponse>()
	{
		@Override
		public void success(VerifyResponse response, Response response2)
		{
			// success false: the address is taken
			if (!response.success)
			{
				showError(response.message);
				return;
			}
			// Runs only after the e-mail check passed; the confirmation is sent too, already known
			// to equal the password.
			AccountClient.getInstance().createAccount(new CreateAccountRequest(mFirstName, mLastName, mEmail, mPassword, mConfirm), mCreateAccountCallback);
		}

		@Override
		public void failure(RetrofitError error)
		{
			showError(getString(R.string.error_unable_to_connect));
			FeedbackApplication.LogRetrofitError(error);
		}
	};

	private final View.OnClickListener mRegisterClickListener = v ->
	{
		hideKeyboard();
		// Invalid input only shows its error; no request is sent.
		if (isValid())
		{
			showProgress(true);
			AccountClient.getInstance().verifyEmail(new EmailRequest(mEmail), mVerifyEmailCallback);
		}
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
