/*
 * Drives Strava's authorisation-code sign-in: buildLayout loads the authorize page, and the
 * navigations the WebView offers to mWebViewClient go to handleUrl, which lets ordinary pages load
 * and intercepts the redirect URI. A code found there is posted to the token endpoint with OkHttp,
 * whose callback runs off the UI thread and ends the activity through finishWithResult. The token
 * is kept in a static field that callers read after RESULT_OK.
 */
package com.valrivan.app.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;

import com.valrivan.app.BuildConfig;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackActivity;
import com.valrivan.app.utility.flurry.FeedbackFlurryUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Strava sign-in: shows Strava's authorisation page and, once it sends the WebView to the
 * redirect URI, exchanges the code for an access token. RESULT_OK when a token was received.
 */
public class StravaAuthenticateActivity extends FeedbackActivity
{
	/**
	 * Static, so it outlives this activity; only a later successful sign-in overwrites it, so a
	 * failed one leaves the previous token in place.
	 */
	private static String mStravaAccessToken;

	private final OkHttpClient mStravaClient = new OkHttpClient();
	private WebView mWebView;

	/**
	 * The token of the last successful sign-in, read by StravaActivity after RESULT_OK.
	 */
	public static String getStravaAccessToken()
	{
		return mStravaAccessToken;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strava_authenticate);
		initControls();
		initListeners();
		initActionBar();
		// Runs after initListeners so the client that intercepts the redirect is attached before
		// the first page loads.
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

	private void initControls()
	{
		mWebView = findViewById(R.id.activity_strava_authenticate_web_view);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initListeners()
	{
		// Strava's sign-in page is a script-driven web page
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(mWebViewClient);
	}

	private void initActionBar()
	{
		ActionBar lActionBar = getSupportActionBar();
		lActionBar.setDisplayShowHomeEnabled(true);
		setActionBarTitle(lActionBar, getString(R.string.strava_login));
	}

	private void buildLayout()
	{
		// Uri.encode percent-escapes the redirect URI, so its ':' and '/' do not break the query
		// string.
		mWebView.loadUrl(BuildConfig.STRAVA_OAUTH_URL + "authorize?client_id=" + getString(R.string.strava_client_id)
				+ "&response_type=code&redirect_uri=" + Uri.encode(getString(R.string.strava_redirect_uri))
				+ "&approval_prompt=auto&scope=read,profile:read_all");
	}

	/**
	 * Catches the redirect URI: with a code, exchanges it for a token off the UI thread; with an
	 * error (denied) or no code, finishes cancelled. Other URLs load in the WebView.
	 */
	private boolean handleUrl(String url)
	{
		// Any URL that begins with the redirect URI counts as the redirect, whatever its query.
		if (!url.startsWith(getString(R.string.strava_redirect_uri)))
		{
			return false;
		}
		String lCode = Uri.parse(url).getQueryParameter("code");
		// No code, as when the redirect carries only an error parameter, ends the flow cancelled.
		if (lCode == null)
		{
			finishWithResult(RESULT_CANCELED);
			// Returning true stops the WebView from loading the redirect URI itself.
			return true;
		}

		FormBody lBody = new FormBody.Builder()
				.add("client_id", getString(R.string.strava_client_id))
				.add("client_secret", getString(R.string.strava_client_secret))
				.add("code", lCode)
				.add("grant_type", "authorization_code")
				.build();
		Request lRequest = new Request.Builder().url(BuildConfig.STRAVA_OAUTH_URL + "token").post(lBody).build();
		mStravaClient.newCall(lRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				e.printStackTrace();
				finishWithResult(RESULT_CANCELED);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				String lToken = null;
				// A non-2xx status, a missing body, unparsable JSON or no access_token field all
				// leave the token null and the result cancelled.
				if (response.isSuccessful() && response.body() != null)
				{
					try
					{
						lToken = new JSONObject(response.body().string()).optString("access_token", null);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				if (lToken != null)
				{
					mStravaAccessToken = lToken;
				}
				finishWithResult(lToken != null ? RESULT_OK : RESULT_CANCELED);
			}
		});
		// Returns at once; the activity finishes later, from the callback.
		return true;
	}

	private void finishWithResult(final int resultCode)
	{
		// OkHttp calls back on a worker thread, so setResult and finish are posted to the UI
		// thread.
		runOnUiThread(() ->
		{
			setResult(resultCode);
			finish();
		});
	}

	private final WebViewClient mWebViewClient = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Older WebView versions call this String form and newer ones the WebResourceRequest
			// form; both go to handleUrl.
			return handleUrl(url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
		{
			return handleUrl(request.getUrl().toString());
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
