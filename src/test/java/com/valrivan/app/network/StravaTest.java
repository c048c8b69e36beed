/*
 * Covers Strava sign-in, linking a bike to a Strava gear id and the scheduled mileage sync against
 * the ServerTest server, whose bike data comes from the JSON file named by
 * StubServer.STRAVA_BIKES_PROPERTY. Tests read the data in STRAVA_BIKES_FILE, edit it, write it to
 * a temp file and point the property there; the @After method clears the property so later tests
 * do not read an edited file. Sign-in runs without a browser: signIn fetches the authorize URL the
 * WebView loaded, reads the 302's Location and passes it to the activity's WebViewClient, which
 * exchanges the code for a token. userBike stores a current user with API id 1 and one visible
 * bike.
 */
package com.valrivan.app.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrivan.app.R;
import com.valrivan.app.ServerTest;
import com.valrivan.app.activity.MainActivity;
import com.valrivan.app.activity.StravaAuthenticateActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.StravaHelper;
import com.valrivan.app.intentservice.UserSyncService;
import com.valrivan.app.job.StravaSyncJobService;
import com.valrivan.app.utility.preferences.FeedbackPreferences;
import com.valrivan.stubserver.StubServer;

import greenDao.Bike;
import greenDao.MileageEntry;
import greenDao.User;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StravaTest extends ServerTest
{
	@Before
	public void startServer() throws Exception
	{
		server();
	}

	@After
	public void restoreStravaBikes()
	{
		System.clearProperty(StubServer.STRAVA_BIKES_PROPERTY);
	}

	@Test
	public void signInFromBikeInfoAndLinkABike() throws Exception
	{
		Bike lBike = userBike();
		// Strava lists the athlete's other gear, a trainer, ahead of the bikes
		JsonObject lStrava = stravaData();
		// The trainer is put first, so lGearList.get(1) is the first real bike; picking row 0 must
		// link that bike, so the list the app shows leaves the trainer out.
		JsonArray lGearList = new JsonArray();
		lGearList.add(JsonParser.parseString("{\"id\": \"g2001\", \"name\": \"Trainer\", \"distance\": 1000.0}"));
		lGearList.addAll(lStrava.getAsJsonArray("bikes"));
		lStrava.add("bikes", lGearList);
		Path lData = Files.createTempFile("strava-bikes", ".json");
		Files.writeString(lData, lStrava.toString());
		System.setProperty(StubServer.STRAVA_BIKES_PROPERTY, lData.toString());
		MainActivity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		lMain.findViewById(R.id.viewpager_bike_layout_container).performClick();
		idle();
		// The info dialog is kept so the wait below can tell when a new dialog, the bike list, has
		// appeared.
		Dialog lInfoDialog = ShadowDialog.getLatestDialog();
		lMain.getSupportFragmentManager().findFragmentByTag(MainActivity.BIKE_INFO_DIALOG_FRAGMENT_TAG).requireView()
				.findViewById(R.id.dialog_fragment_bike_info_connect_to_strava).performClick();

		// The connect click started the sign-in activity for a result; signIn runs it with that
		// same intent.
		ShadowActivity.IntentForResult lSignIn = shadowOf(lMain).getNextStartedActivityForResult();
		StravaAuthenticateActivity lAuth = signIn(lSignIn.intent);
		assertEquals(Activity.RESULT_OK, shadowOf(lAuth).getResultCode());
		assertTrue(server.stravaTokens().contains(StravaAuthenticateActivity.getStravaAccessToken()));

		// No data Intent is needed: after the OK result Main copies the access token into
		// preferences and then lists the athlete's bikes.
		shadowOf(lMain).receiveResult(lSignIn.intent, Activity.RESULT_OK, null);
		assertEquals(StravaAuthenticateActivity.getStravaAccessToken(), FeedbackPreferences.getInstance().getStravaToken());
		// then the athlete's bikes are listed; pick the first
		awaitUntil(() -> ShadowDialog.getLatestDialog() != lInfoDialog);
		SyncTest.listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
		JsonObject lGear = lGearList.get(1).getAsJsonObject();
		assertEquals(lGear.get("id").getAsString(), lBike.getStravaId());
		// The dialog, rebuilt for the link, shows the Strava mileage at once.
		TextView lMiles = lMain.getSupportFragmentManager().findFragmentByTag(MainActivity.BIKE_INFO_DIALOG_FRAGMENT_TAG).requireView()
				.findViewById(R.id.dialog_fragment_bike_info_current_miles);
		// Meters become miles with the factor 0.000621371192 and are shown with one decimal, e.g.
		// 10000 m shows as 6.2; startsWith allows for the text after the number.
		assertTrue(lMiles.getText().toString().startsWith(String.format(Locale.getDefault(), "%.1f", lGear.get("distance").getAsDouble() * 0.000621371192)));
		lBike.resetMileageEntries();
		// Linking stores exactly one mileage entry, equal to the gear distance in miles to within
		// 0.001.
		assertEquals(1, lBike.getMileageEntries().size());
		assertEquals(lGear.get("distance").getAsDouble() * 0.000621371192, lBike.getMileageEntries().get(0).getMileage(), 0.001);
	}

	@Test
	public void refusedOrFailedStravaSignInGivesNoToken() throws Exception
	{
		StravaAuthenticateActivity lAuth = Robolectric.buildActivity(StravaAuthenticateActivity.class).setup().get();
		WebView lWebView = lAuth.findViewById(R.id.activity_strava_authenticate_web_view);
		WebViewClient lClient = shadowOf(lWebView).getWebViewClient();
		// Strava's own pages load in the view
		assertFalse(lClient.shouldOverrideUrlLoading(lWebView, shadowOf(lWebView).getLastLoadedUrl()));
		assertTrue(lClient.shouldOverrideUrlLoading(lWebView, lAuth.getString(R.string.strava_redirect_uri) + "?error=access_denied"));
		idle();
		assertTrue(lAuth.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lAuth).getResultCode());

		// a code that Strava did not issue: the token exchange is refused
		int lTokens = server.stravaTokens().size();
		lAuth = Robolectric.buildActivity(StravaAuthenticateActivity.class).setup().get();
		lWebView = lAuth.findViewById(R.id.activity_strava_authenticate_web_view);
		assertTrue(shadowOf(lWebView).getWebViewClient().shouldOverrideUrlLoading(lWebView, lAuth.getString(R.string.strava_redirect_uri) + "?code=forged"));
		awaitUntil(lAuth::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(lAuth).getResultCode());
		// An unchanged token count shows no token was issued for the forged code.
		assertEquals(lTokens, server.stravaTokens().size());
	}

	@Test
	public void scheduledSyncAddsMileageWhenStravaDistanceGrew() throws Exception
	{
		Path lData = Files.createTempFile("strava-bikes", ".json");
		JsonObject lStrava = stravaData();
		JsonObject lGear = lStrava.getAsJsonArray("bikes").get(0).getAsJsonObject();
		Files.writeString(lData, lStrava.toString());
		System.setProperty(StubServer.STRAVA_BIKES_PROPERTY, lData.toString());
		// lMiles is the gear's distance in miles as the helper converts it.
		double lMiles = StravaHelper.getInstance().getMilesFromMeters(lGear.get("distance").getAsDouble());
		Bike lBike = userBike();
		lBike.setStravaId(lGear.get("id").getAsString());
		lBike.update();
		// An entry one day old (86400000 ms) holding the rounded Strava mileage, so the first sync
		// finds no growth; the token from signIn(null) is then saved where the job reads it.
		FeedbackApplication.mileageEntryDao.insert(new MileageEntry(null, null, new Date(System.currentTimeMillis() - 86400000), (double) Math.round(lMiles), "mi", false, false, false, lBike.getId()));
		signIn(null);
		FeedbackPreferences.getInstance().setStravaToken(StravaAuthenticateActivity.getStravaAccessToken());

		// the same distance: the bike is synced, no entry added
		runSyncJob();
		assertEquals(1, FeedbackApplication.mileageEntryDao.count());

		// 100 km more on Strava; the bike is due again five minutes after its last sync
		lGear.addProperty("distance", lGear.get("distance").getAsDouble() + 100000);
		Files.writeString(lData, lStrava.toString());
		// A last update 600000 ms, ten minutes, ago is past the five minutes after which the bike
		// is due again.
		lBike.setStravaLastUpdate(new Date(System.currentTimeMillis() - 600000));
		lBike.update();
		runSyncJob();
		lBike.resetMileageEntries();
		List<MileageEntry> lEntries = lBike.getMileageEntries();
		assertEquals(2, lEntries.size());
		// 100 km adds 62.1371192 miles, and the new entry is rounded too; it is first in the list
		// and flagged as a new addition.
		assertEquals(Math.round(lMiles + 100 * 0.621371192), lEntries.get(0).getMileage(), 0);
		assertTrue(lEntries.get(0).getNeedsAddition());
	}

	/** Starts the scheduled job and waits for the sync service it starts when a bike was synced. */
	private static void runSyncJob() throws Exception
	{
		// startCommand takes flags 0 and start id 1; the sync service is started from another
		// thread, so the test polls until one is recorded.
		Robolectric.buildService(StravaSyncJobService.class).create().startCommand(0, 1);
		Intent[] lStarted = new Intent[1];
		// The one-element array carries the started intent out of the lambda, which cannot assign
		// a local variable.
		awaitUntil(() -> (lStarted[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		assertEquals(UserSyncService.class.getName(), lStarted[0].getComponent().getClassName());
		// The sync type extra is read with 0 as the default, so a missing extra fails the match.
		assertEquals(UserSyncService.SYNC_TYPE_ALL, lStarted[0].getIntExtra("sync_type", 0));
	}

	/** Strava's page as a browser sees it: the authorize URL the WebView loads redirects; the app's client gets the redirect. */
	private static StravaAuthenticateActivity signIn(Intent intent) throws Exception
	{
		StravaAuthenticateActivity lAuth = Robolectric.buildActivity(StravaAuthenticateActivity.class, intent).setup().get();
		WebView lWebView = lAuth.findViewById(R.id.activity_strava_authenticate_web_view);
		HttpURLConnection lPage = (HttpURLConnection) new URL(shadowOf(lWebView).getLastLoadedUrl()).openConnection();
		// Not following redirects keeps the 302 itself visible, with its Location header holding
		// the app's redirect URI and code.
		lPage.setInstanceFollowRedirects(false);
		assertEquals(302, lPage.getResponseCode());
		assertTrue(shadowOf(lWebView).getWebViewClient().shouldOverrideUrlLoading(lWebView, lPage.getHeaderField("Location")));
		awaitUntil(lAuth::isFinishing);
		return lAuth;
	}

	private static JsonObject stravaData() throws Exception
	{
		// Reads the file each call, so one test's edits to the returned object never reach
		// another.
		return JsonParser.parseString(Files.readString(Paths.get(StubServer.STRAVA_BIKES_FILE))).getAsJsonObject();
	}

	private static Bike userBike()
	{
		User lUser = new User();
		// API id 1 is set on the user; the user is made current through preferences, and the bike
		// belongs to it.
		lUser.setApiId(1L);
		FeedbackApplication.userDao.insert(lUser);
		FeedbackPreferences.getInstance().setUserId(lUser.getId());
		Bike lBike = new Bike();
		lBike.setName("Road bike");
		lBike.setIsVisible(true);
		lBike.setUserId(lUser.getId());
		FeedbackApplication.bikeDao.insert(lBike);
		return lBike;
	}
}
