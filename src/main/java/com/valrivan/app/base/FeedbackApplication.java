/*
 * Sets up process-wide services when the app starts: crash reporting (outside QA builds), the
 * greenDAO session and its DAOs, a UTC default time zone, Parse, a recurring sync job and Flurry
 * analytics. Static fields then act as shared state across screens. They hold the context, DAOs
 * and dispatcher set in onCreate, plus a current bike and stash slots for a bike, component and
 * maintenance that screens set and read. The connectivity checks and the Retrofit error logger
 * read mContext, so they depend on onCreate having run first.
 */
package com.valrivan.app.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.valrivan.app.BuildConfig;
import com.valrivan.app.R;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.helper.UserHelper;
import com.valrivan.app.job.StravaSyncJobService;
import com.valrivan.app.model.DaoUtils;
import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.flurry.android.FlurryAgent;
import com.parse.Parse;
import com.parse.ParseInstallation;

import de.greenrobot.dao.DaoException;

import greenDao.Bike;
import greenDao.BikeDao;
import greenDao.Component;
import greenDao.ComponentDao;
import greenDao.DaoSession;
import greenDao.Maintenance;
import greenDao.MaintenanceDao;
import greenDao.MileageEntryDao;
import greenDao.ReminderDao;
import greenDao.User;
import greenDao.UserDao;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class FeedbackApplication extends MultiDexApplication
{
	/**
	 * Assigned in onCreate; it stays null until then, so any static helper that reads it must not
	 * be called earlier.
	 */
	private static Context    mContext;
	/**
	 * Cache behind getCurrentBike; while it is null, the next read picks the user's first active
	 * bike.
	 */
	private static Bike       mCurrentBike;
	/**
	 * Stash slots pass an entity from one screen to the next; nothing here clears them, so a
	 * reader gets the last value set until a caller stores null.
	 */
	private static Bike       mStashBike;
	private static Component  mStashComponent;
	private static Maintenance mStashMaintenance;

	public static BikeDao bikeDao;
	public static UserDao userDao;
	public static ComponentDao componentDao;
	public static ReminderDao reminderDao;
	public static MaintenanceDao maintenanceDao;
	public static MileageEntryDao mileageEntryDao;
	public static FirebaseJobDispatcher mDispatcher;
	public static DaoSession daoSession;



	@Override
	public void onCreate()
	{
		super.onCreate();

		// Crashlytics is started only outside QA builds, and the user tagging further down checks
		// the same flag, so it only runs once Crashlytics is set up.
		if (!BuildConfig.QA_MODE)
		{
			Fabric.with(this, new Crashlytics());
		}

		mContext = getApplicationContext();
		// Every DAO field below is taken from this single session obtained from DaoUtils.
		daoSession = DaoUtils.getSession();
		userDao = daoSession.getUserDao();
		bikeDao = daoSession.getBikeDao();
		componentDao = daoSession.getComponentDao();
		reminderDao = daoSession.getReminderDao();
		maintenanceDao = daoSession.getMaintenanceDao();
		mileageEntryDao = daoSession.getMileageEntryDao();

		// Default App Setup
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));

		// Initialize Parse
		Parse.initialize(
			new Parse.Configuration
				.Builder(this).applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server))
				.build());

		if (BuildConfig.QA_MODE)
		{
			// Enable logging when the app is in QA mode
			Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
		}

		// Registers this installation with the Parse server in the background; it depends on
		// Parse.initialize above having run.
		ParseInstallation.getCurrentInstallation().saveInBackground();

		// Create a new dispatcher using the Google Play driver.
		int periodicWindowStart = (int) TimeUnit.HOURS.toSeconds(12);
		// The job window opens 12 h after scheduling and closes an hour later: 43200 s to 43200 +
		// 3600 = 46800 s.
		int periodicWindowLength = (int) TimeUnit.HOURS.toSeconds(1);
		mDispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(mContext));

		// A fixed tag with setReplaceCurrent(true) means each app start replaces the scheduled job
		// instead of adding another. Lifetime.FOREVER keeps it across device reboots, and the
		// constraint lets it run only with some network connection.
		Job lJob = mDispatcher.newJobBuilder()
							  .setService(StravaSyncJobService.class)
							  .setTag("StravaSyncJobService")
							  .setRecurring(true)
							  .setLifetime(Lifetime.FOREVER)
							  .setTrigger(Trigger.executionWindow(periodicWindowStart, periodicWindowStart + periodicWindowLength))
							  .setReplaceCurrent(true)
							  .setConstraints(Constraint.ON_ANY_NETWORK)
							  .build();
		// mustSchedule throws when scheduling fails instead of returning a result code.
		mDispatcher.mustSchedule(lJob);

		// Save user information to Crashlytics
		if (!BuildConfig.QA_MODE)
		{
			// Crash reports are tagged with the API id and email only when a current user exists.
			User user = UserHelper.getInstance().getCurrentUser();
			if (user != null)
			{
				Crashlytics.setUserIdentifier(user.getApiId().toString());
				Crashlytics.setUserEmail(user.getEmail());
			}
		}

		// configure Flurry
		FlurryAgent.Builder flurryAgentBuilder = new FlurryAgent.Builder().withCaptureUncaughtExceptions(false).withIncludeBackgroundSessionsInMetrics(true).withLogLevel(Log.INFO);
		// Flurry starts with the API key from resources and is configured not to capture uncaught
		// exceptions.
		flurryAgentBuilder.build(this, getString(R.string.flurry_api_key));
	}

	// ==============================================================================================
	// UTILITY METHODS
	// ==============================================================================================

	public static Context getAppContext()
	{
		return mContext;
	}

	public static void setStashBike(Bike bike)
	{
		mStashBike = bike;
	}

	public static Bike getStashBike()
	{
		return mStashBike;
	}

	public static void setStashComponent(Component component)
	{
		mStashComponent = component;
	}

	public static Component getStashComponent()
	{
		return mStashComponent;
	}

	public static void setStashMaintenance(Maintenance maintenance)
	{
		mStashMaintenance = maintenance;
	}

	public static Maintenance getStashMaintenance()
	{
		return mStashMaintenance;
	}

	public static void setCurrentBike(Bike bike)
	{
		mCurrentBike = bike;
	}

	/**
	 * Returns the cached bike after reloading it from the database. It also resets its relation
	 * lists, so components, maintenances, mileage entries and reminders are fetched again on next
	 * access. A DaoException from refresh, such as when the row no longer exists, returns null but
	 * leaves the cached bike in place. With nothing cached, the first of the user's active bikes
	 * is cached and returned; a null or empty list gives null.
	 */
	public static Bike getCurrentBike()
	{
		if (mCurrentBike != null)
		{
			try
			{
				mCurrentBike.refresh();
				mCurrentBike.resetComponents();
				mCurrentBike.resetMaintenances();
				mCurrentBike.resetMileageEntries();
				mCurrentBike.resetReminders();

				return mCurrentBike;
			}
			catch (DaoException e)
			{
				return null;
			}
		}
		else
		{
			List<Bike> bikes = BikeHelper.getInstance().activeBikesForUser();

			if (bikes != null && bikes.size() > 0)
			{
				mCurrentBike = bikes.get(0);
				return mCurrentBike;
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * True only when the active network is connected and is Wi-Fi; a missing connectivity service
	 * or no active network gives false.
	 */
	public static boolean isWifiConnected()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
		{
			return false;
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return true;
		}

		return false;
	}

	/**
	 * Same checks as isWifiConnected, except any connected active network counts.
	 */
	public static boolean isInternetAvailable()
	{
		ConnectivityManager lConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (lConnectivityManager == null)
		{
			return false;
		}
		NetworkInfo lNetworkInfo = lConnectivityManager.getActiveNetworkInfo();
		if (lNetworkInfo != null && lNetworkInfo.isConnected())
		{
			return true;
		}

		return false;
	}

	/**
	 * Logs a Retrofit failure under the fb_log_tag tag. When the response has a body, the body is
	 * logged as UTF-8 text instead of the error message. Otherwise the message is logged, or
	 * "Unknown Error" when the message is null. Exceptions raised while logging are swallowed, so
	 * a logging failure does not reach the caller.
	 */
	public static void LogRetrofitError(RetrofitError retrofitError)
	{
		try
		{
			if (retrofitError != null)
			{
				Response lResponse = retrofitError.getResponse();

				String lErrorMessage = "Unknown Error";

				if (lResponse != null)
				{
					TypedInput lResponseBody = lResponse.getBody();
					if (lResponseBody != null)
					{
						StringWriter lWriter = new StringWriter();
						try
						{
							// Copies the whole body stream into the writer; if reading fails, the
							// stack trace is printed and nothing is logged under the tag.
							IOUtils.copy(lResponseBody.in(), lWriter, "UTF-8");

							String lResponseBodyAsString = lWriter.toString();
							Log.d(mContext.getString(R.string.fb_log_tag), lResponseBodyAsString);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						if (retrofitError.getMessage() != null)
						{
							lErrorMessage = retrofitError.getMessage();
						}

						Log.d(mContext.getString(R.string.fb_log_tag), lErrorMessage);
					}
				}
				else
				{
					if (retrofitError.getMessage() != null)
					{
						lErrorMessage = retrofitError.getMessage();
					}

					Log.d(mContext.getString(R.string.fb_log_tag), lErrorMessage);
				}
			}
			else
			{
				Log.d(mContext.getString(R.string.fb_log_tag), "Retrofit error is null.");
			}
		}
		catch (Exception lException)
		{

		}
	}
}
