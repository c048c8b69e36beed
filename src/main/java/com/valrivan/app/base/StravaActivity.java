/*
 * Abstract activity that links local bikes to Strava gear. authenticateStrava opens the login
 * screen with request code 2234, and onActivityResult stores the returned token in preferences.
 * requestStravaBikes uses that token to fetch the athlete with OkHttp, parses the reply with Gson,
 * and on the UI thread lists gear whose ID starts with "b". The tapped entry is handed to the
 * subclass through onStravaBikeSelected. A 401 reply restarts login, and other failures show an
 * error dialog through displayStravaError.
 */
package com.valrivan.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.valrivan.app.BuildConfig;
import com.valrivan.app.R;
import com.valrivan.app.activity.StravaAuthenticateActivity;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.model.strava.Athlete;
import com.valrivan.app.model.strava.Gear;
import com.valrivan.app.utility.preferences.FeedbackPreferences;
import com.valrivan.app.view.dialog.FeedbackListAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import greenDao.Bike;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class StravaActivity extends FeedbackActivity
{
	protected final OkHttpClient mStravaClient = new OkHttpClient();
	protected final Gson         mGson         = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 2234 must match the code used in authenticateStrava; a cancelled login or a null token
		// leaves the stored token unchanged.
		if (requestCode == 2234 && resultCode == Activity.RESULT_OK)
		{
			String token = StravaAuthenticateActivity.getStravaAccessToken();
			if (token != null)
			{
				FeedbackPreferences.getInstance().setStravaToken(token);
			}
		}
	}

	protected void authenticateStrava()
	{
		Intent intent = new Intent(StravaActivity.this, StravaAuthenticateActivity.class);
		startActivityForResult(intent, 2234);
	}

	/**
	 * Requests the athlete's bikes from Strava. Does nothing when no token is stored; asks for a new login when the token is rejected.
	 */
	protected void requestStravaBikes()
	{
		if (TextUtils.isEmpty(FeedbackPreferences.getInstance().getStravaToken()))
		{
			return;
		}

		Request athleteRequest = new Request.Builder().url(BuildConfig.STRAVA_API_URL + "athlete")
													  .addHeader("Authorization", "Bearer " + FeedbackPreferences.getInstance().getStravaToken())
													  .build();
		// OkHttp calls these callbacks on a background thread, so dialog work is posted with
		// runOnUiThread, either directly or inside displayStravaError.
		mStravaClient.newCall(athleteRequest).enqueue(new Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				displayStravaError(getString(R.string.alert_dialog_unable_to_read_strava_bikes));
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException
			{
				if (!response.isSuccessful())
				{
					// Neither branch reads the body, so the response is closed first; the status
					// code is still readable after closing.
					response.close();
					if (response.code() == 401)
					{
						authenticateStrava();
					}
					else
					{
						displayStravaError(getString(R.string.alert_dialog_unable_to_read_strava_bikes));
					}
				}
				else
				{
					// A successful reply with no body ends here silently, with no dialog shown.
					if (response.body() != null)
					{
						try
						{
							String athleteBody = response.body().string();
							// Malformed JSON raises JsonSyntaxException, which is caught below and
							// reported as the same read error.
							final Athlete athlete = mGson.fromJson(athleteBody, Athlete.class);
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									selectStravaBike(athlete);
								}
							});

						}
						catch (IllegalStateException | IOException | JsonSyntaxException e)
						{
							displayStravaError(getString(R.string.alert_dialog_unable_to_read_strava_bikes));
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	protected void selectStravaBike(final Athlete athlete)
	{
		ArrayList<String> bikes = new ArrayList<>();
		// The listed gear, so a row's position picks the gear shown in it.
		final ArrayList<Gear> gears = new ArrayList<>();
		for (Gear gear : athlete.getBikes())
		{
			// Only gear whose ID starts with "b" is listed, and gear with no ID is skipped. For
			// example, of the IDs "b12" and "g34", only the first is listed.
			if (gear.getID() != null && gear.getID().startsWith("b"))
			{
				bikes.add(gear.getName());
				gears.add(gear);
			}
		}

		// When no gear passes the filter, an error dialog is shown instead of the picker.
		if (bikes.size() == 0)
		{
			displayStravaError(getString(R.string.alert_dialog_no_strava_bikes));
		}
		else
		{
			final FeedbackListAlertDialog dialog = new FeedbackListAlertDialog(this, "Strava Bikes", "Select a strava bike to link", bikes.toArray(new String[bikes.size()]), true);
			dialog.mListView.setOnItemClickListener((parent, view, position, id) ->
			{
				// The isFinishing checks keep the code from dismissing, acting on or showing a
				// dialog once the activity has begun closing.
				if (!isFinishing())
				{
					dialog.dismiss();
					onStravaBikeSelected(gears.get(position));
				}
			});

			if (!isFinishing())
			{
				dialog.show();
			}
		}
	}

	protected abstract void onStravaBikeSelected(Gear bike);

	/**
	 * Prompts for a Strava login only when no token is stored but the user already has
	 * Strava-linked bikes; in every other case it returns quietly.
	 */
	protected void verifyStravaCredentials()
	{
		if (!TextUtils.isEmpty(FeedbackPreferences.getInstance().getStravaToken()))
		{
			return;
		}

		List<Bike> bikes = BikeHelper.getInstance().allStravaBikesForUser();

		if (bikes == null || bikes.size() <= 0)
		{
			return;
		}

		showStravaAuthenticationAlert();
	}

	protected void showStravaAuthenticationAlert()
	{
		final FeedbackListAlertDialog alertDialog = new FeedbackListAlertDialog(this, getString(R.string.strava_login), getString(R.string.strava_no_authentication), new String[]{getString(R.string.log_in), getString(R.string.alert_dialog_cancel)}, false);

		alertDialog.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				alertDialog.dismiss();
				// Row 0 is the log-in entry; the cancel row only dismisses the dialog.
				if (position == 0)
				{
					authenticateStrava();
				}
			}
		});
		if (!isFinishing())
		{
			alertDialog.show();
		}
	}

	protected void displayStravaError(String error)
	{
		// The whole dialog is built inside runOnUiThread, so the network callbacks above can call
		// this directly.
		runOnUiThread(() ->
		{
			final FeedbackListAlertDialog simpleAlertDialog = new FeedbackListAlertDialog(this, getString(R.string.alert_dialog_error), error, new String[]{getString(R.string.alert_dialog_close)});

			simpleAlertDialog.mListView.setOnItemClickListener((parent, view, position, id) ->
			{
				if (!isFinishing())
				{
					simpleAlertDialog.dismiss();
				}
			});
			if (!isFinishing())
			{
				simpleAlertDialog.show();
			}
		});
	}
}
