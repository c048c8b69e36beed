/*
 * Robolectric tests of the app's sync and its server calls, run against a test server that the
 * base class starts before each test. Each test first creates and logs in an account. It then
 * seeds server records by HTTP POST and local rows through the greenDao DAOs, and drives the app
 * through MainActivity, UserSyncService or a detail activity. Finally it polls with awaitUntil
 * until the server and the local database hold the expected state. The helpers post, serverBike
 * and logIn share the auth token kept in FeedbackPreferences, so logIn has to run before any other
 * post.
 */
package com.valrivan.app.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrivan.app.BuildConfig;
import com.valrivan.app.R;
import com.valrivan.app.ServerTest;
import com.valrivan.app.activity.MainActivity;
import com.valrivan.app.activity.MaintenanceDetailActivity;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.AuthenticationHelper;
import com.valrivan.app.helper.BikeHelper;
import com.valrivan.app.intentservice.UserSyncService;
import com.valrivan.app.model.account.response.LoginResponse;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import greenDao.Bike;
import greenDao.BikeDao;
import greenDao.Component;
import greenDao.ComponentDao;
import greenDao.Maintenance;
import greenDao.MaintenanceDao;
import greenDao.MileageEntry;
import greenDao.Reminder;
import greenDao.ReminderDao;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncTest extends ServerTest
{
	/**
	 * Used by logIn both for the server account and for the login stored on the device.
	 */
	private static final String PASSWORD = "secret1";

	@Before
	public void startServer() throws Exception
	{
		server();
	}

	@Test
	public void syncAddsUploadsDeletesAndPullsBikes() throws Exception
	{
		String lEmail = "sync@example.com";
		logIn(lEmail);
		// Three server bikes: one renamed locally, one deleted locally, and one that exists only
		// on the server and must be pulled.
		long lChangedId = serverBike("Old name");
		long lSoldId = serverBike("Sold bike");
		long lPulledId = serverBike("Server bike");
		// The pulled bike carries a maintenance, so the test can check that pulled records attach
		// to the pulled local bike.
		post("bikes/" + lPulledId + "/maintenances", "{\"summary\":\"Chain\"}");

		// A null apiId together with needsAddition stands for a bike created offline.
		Bike lOffline = localBike(null, "Offline bike");
		lOffline.setNeedsAddition(true);
		lOffline.update();
		// Each record points at the offline bike's local id and should lose its needsAddition flag
		// once it is sent.
		Component lComponent = new Component(null, null, null, null, null, null, "Fork", null, null, null, null, null, true, false, false, lOffline.getId());
		Maintenance lMaintenance = new Maintenance(null, null, null, null, null, "Tune-up", null, true, false, false, lOffline.getId());
		Reminder lReminder = new Reminder(null, null, "Check tyres", null, null, false, true, false, false, false, false, null, null, null, null, lOffline.getId());
		MileageEntry lMileage = new MileageEntry(null, null, new Date(), 120.0, "mi", true, false, false, lOffline.getId());
		FeedbackApplication.componentDao.insert(lComponent);
		FeedbackApplication.maintenanceDao.insert(lMaintenance);
		FeedbackApplication.reminderDao.insert(lReminder);
		FeedbackApplication.mileageEntryDao.insert(lMileage);
		// The first bike is renamed locally and flagged for upload, and the second is flagged for
		// deletion.
		Bike lChanged = localBike(lChangedId, "New name");
		lChanged.setNeedsUpload(true);
		lChanged.update();
		Bike lSold = localBike(lSoldId, "Sold bike");
		lSold.setNeedsDelete(true);
		lSold.update();

		// the sync MainActivity starts on every start
		Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity's setup started a service, and that intent is reused so the test runs the
		// sync MainActivity asked for.
		Intent lSync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UserSyncService.class.getName(), lSync.getComponent().getClassName());

		// Robolectric does not run started services itself, so the IntentService is built and
		// given one start command here.
		Robolectric.buildIntentService(UserSyncService.class, lSync).create().startCommand(0, 1);
		// List equality makes order count: the renamed and pulled bikes in creation order, then
		// the added one, with the sold bike gone. lOffline is the object the test holds, so this
		// only turns true if the sync writes its server id into that same instance.
		awaitUntil(() -> serverBikeNames(lEmail).equals(Arrays.asList("New name", "Server bike", "Offline bike"))
				&& lOffline.getApiId() != null
				&& FeedbackApplication.maintenanceDao.queryBuilder().where(MaintenanceDao.Properties.Summary.eq("Chain")).count() == 1);
		Bike lPulled = BikeHelper.getInstance().findEntityWithApiId(lPulledId);
		assertEquals("Server bike", lPulled.getName());
		// A pulled bike is assigned to the logged-in user's id.
		assertEquals(FeedbackPreferences.getInstance().getUserId(), (long) lPulled.getUserId());
		// The pulled maintenance links to the local id of the pulled bike, not to its server id.
		assertEquals(lPulled.getId(), FeedbackApplication.maintenanceDao.queryBuilder().where(MaintenanceDao.Properties.Summary.eq("Chain")).unique().getBikeId());

		// the bike's records go with the next sync, once the bike has its server id
		Robolectric.buildIntentService(UserSyncService.class, lSync).create().startCommand(0, 1);
		long lOfflineId = lOffline.getApiId();
		awaitUntil(() -> !lComponent.getNeedsAddition() && !lMaintenance.getNeedsAddition() && !lReminder.getNeedsAddition() && !lMileage.getNeedsAddition());
		// serverRecord also asserts that each kind holds exactly one record, so a record sent
		// twice fails here.
		assertEquals("Fork", serverRecord(lOfflineId, "components").get("name").getAsString());
		assertEquals("Tune-up", serverRecord(lOfflineId, "maintenances").get("summary").getAsString());
		assertEquals("Check tyres", serverRecord(lOfflineId, "reminders").get("name").getAsString());
		assertEquals(120.0, serverRecord(lOfflineId, "mileage_entries").get("mileage").getAsDouble(), 0);
		// The mileage row's apiId must match the id the server gave it.
		assertEquals(lMileage.getApiId(), serverRecord(lOfflineId, "mileage_entries").get("id").getAsLong(), 0);
	}

	@Test
	public void recordsStoredTwiceAreFoldedLocallyAndStayOnTheServer() throws Exception
	{
		logIn("twice@example.com");
		long lBikeId = serverBike("Road bike");
		Bike lBike = localBike(lBikeId, "Road bike");
		long lComponentId = JsonParser.parseString(post("bikes/" + lBikeId + "/components", "{\"name\":\"KMC X11\"}")).getAsJsonObject().get("id").getAsLong();
		long lReminderId = JsonParser.parseString(post("bikes/" + lBikeId + "/reminders", "{\"name\":\"Wash bike\"}")).getAsJsonObject().get("id").getAsLong();
		long lGravelId = serverBike("Gravel bike");
		// the state a pull answered before an add's reply leaves: two rows with one server id
		for (int i = 0; i < 2; i++)
		{
			FeedbackApplication.componentDao.insert(new Component(null, lComponentId, null, null, null, null, "KMC X11", null, null, null, null, null, false, false, false, lBike.getId()));
			FeedbackApplication.reminderDao.insert(new Reminder(null, lReminderId, "Wash bike", null, null, false, false, false, false, false, false, null, null, null, null, lBike.getId()));
			localBike(lGravelId, "Gravel bike");
		}

		Robolectric.buildActivity(MainActivity.class).setup();
		Intent lSync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(UserSyncService.class, lSync).create().startCommand(0, 1);
		// The sync must leave exactly one row per server id for components, reminders and bikes.
		awaitUntil(() -> FeedbackApplication.componentDao.queryBuilder().where(ComponentDao.Properties.ApiId.eq(lComponentId)).count() == 1
				&& FeedbackApplication.reminderDao.queryBuilder().where(ReminderDao.Properties.ApiId.eq(lReminderId)).count() == 1
				&& FeedbackApplication.bikeDao.queryBuilder().where(BikeDao.Properties.ApiId.eq(lGravelId)).count() == 1);
		// Folding the duplicates must not delete anything on the server.
		assertTrue(serverBikeNames("twice@example.com").contains("Gravel bike"));
		assertEquals("KMC X11", serverRecord(lBikeId, "components").get("name").getAsString());
		assertEquals("Wash bike", serverRecord(lBikeId, "reminders").get("name").getAsString());
	}

	@Test
	public void recordDeletedFromItsDetailLeavesTheServer() throws Exception
	{
		logIn("delete@example.com");
		long lBikeId = serverBike("Road bike");
		Bike lBike = localBike(lBikeId, "Road bike");
		long lRecordId = JsonParser.parseString(post("bikes/" + lBikeId + "/maintenances", "{\"summary\":\"Tune-up\"}")).getAsJsonObject().get("id").getAsLong();
		// The record already has a server id and no sync flags, so deleting it must reach the
		// server directly.
		Maintenance lRecord = new Maintenance(null, lRecordId, new Date(), "Drivetrain", "Chain", "Tune-up", "Waxed", false, false, false, lBike.getId());
		FeedbackApplication.maintenanceDao.insert(lRecord);
		FeedbackApplication.setCurrentBike(lBike);

		Intent lIntent = new Intent(RuntimeEnvironment.getApplication(), MaintenanceDetailActivity.class)
				.putExtra("intent_maintenance_id", lRecord.getId().longValue()).putExtra("intent_edit_mode", true);
		Activity lDetail = Robolectric.buildActivity(MaintenanceDetailActivity.class, lIntent).setup().get();
		lDetail.findViewById(R.id.activity_maintenance_detail_delete_button).performClick();
		// Lets the main looper show the confirmation list before the test reads it.
		idle();
		// The first item of the list dialog confirms the deletion.
		listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
		// Both the server copy and the local row must be gone.
		awaitUntil(() -> server.records(lBikeId, "maintenances").isEmpty() && FeedbackApplication.maintenanceDao.count() == 0);
	}

	@Test
	public void bikePhotoChosenInBikeInfoIsUploaded() throws Exception
	{
		logIn("photo@example.com");
		Bike lBike = localBike(serverBike("Road bike"), "Road bike");
		// Creating and then deleting the temp file yields a path with no file behind it.
		File lGone = File.createTempFile("gone", ".png");
		lGone.delete();
		File lImage = File.createTempFile("bike", ".png");
		// A 400 by 300 PNG, so the widths of the served pictures can be checked.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", lImage);

		MainActivity lMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the bike in the pager opens the bike info dialog fragment.
		lMain.findViewById(R.id.viewpager_bike_layout_container).performClick();
		idle();
		View lInfo = lMain.getSupportFragmentManager().findFragmentByTag(MainActivity.BIKE_INFO_DIALOG_FRAGMENT_TAG).requireView();

		// a picture that cannot be read: an error, nothing stored or sent
		choosePhoto(lMain, lInfo, lGone);
		TextView lMessage = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals(lMain.getString(R.string.alert_dialog_cannot_load_image), lMessage.getText().toString());
		// The unreadable pick leaves the bike with no pending photo upload.
		assertFalse(lBike.getNeedsPhotoUpload());

		choosePhoto(lMain, lInfo, lImage);
		awaitUntil(() -> lBike.getPhotoUrl() != null);
		// the server's photo map: both pictures are served there
		assertEquals(400, ImageIO.read(new URL(lBike.getPhotoUrl())).getWidth());
		assertEquals(200, ImageIO.read(new URL(lBike.getPhotoThumbUrl())).getWidth());
		// Once uploaded, the local photo bytes are cleared and the upload flag is reset.
		assertNull(lBike.getPhotoData());
		assertFalse(lBike.getNeedsPhotoUpload());
	}

	/** Update photo, choose from library, and the picker returns the file. */
	private static void choosePhoto(MainActivity main, View info, File file)
	{
		info.findViewById(R.id.dialog_fragment_bike_info_update_photo).performClick();
		// The first list item is choose from library.
		listIn(ShadowDialog.getLatestDialog()).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult lPick = shadowOf(main).getNextStartedActivityForResult();
		// Answers the picker with RESULT_OK and the file's Uri, as a gallery would.
		shadowOf(main).receiveResult(lPick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(Intent.ACTION_GET_CONTENT, lPick.intent.getAction());
		// Lets the main looper handle the result, such as loading the picture or showing an error
		// dialog.
		idle();
	}

	/** The list of a FeedbackListAlertDialog, its AlertDialog's custom view. */
	static ListView listIn(Dialog dialog)
	{
		// AlertDialog places the custom view in its custom frame, and the list is that frame's
		// first child.
		return (ListView) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
	}

	/** Creates the account on the server, logs in at /sessions and stores it as LoginActivity does. */
	private static void logIn(String email) throws Exception
	{
		server.addUser(email, PASSWORD, "Sam", "Rider");
		// The JSON is built by concatenation, so the email and password go in without escaping.
		String lReply = post("sessions", "{\"email\":\"" + email + "\",\"password\":\"" + PASSWORD + "\"}");
		// Stores the login reply and password as the app would after signing in, so later posts
		// carry the token.
		AuthenticationHelper.login(new Gson().fromJson(lReply, LoginResponse.class), PASSWORD);
	}

	private static long serverBike(String name) throws Exception
	{
		// The bike is created visible, and its server id is read from the reply.
		String lReply = post("bikes", "{\"name\":\"" + name + "\",\"visible\":true}");
		return JsonParser.parseString(lReply).getAsJsonObject().get("id").getAsLong();
	}

	private static String post(String path, String body) throws Exception
	{
		String lToken = FeedbackPreferences.getInstance().getAuthToken();
		// The token goes as the user_token query parameter and is left off while no one is logged
		// in.
		HttpURLConnection lConnection = (HttpURLConnection) new URL(BuildConfig.API_URL + path + (lToken == null ? "" : "?user_token=" + lToken)).openConnection();
		lConnection.setRequestProperty("Content-Type", "application/json");
		// Writing to the output stream turns the request into a POST.
		lConnection.setDoOutput(true);
		lConnection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		// For an error status, getInputStream throws, so a rejected request fails the test.
		return new String(lConnection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static List<String> serverBikeNames(String email)
	{
		// Names come in the order the test server returns the user's bikes.
		return server.bikes(email).stream().map(b -> b.get("name").getAsString()).collect(Collectors.toList());
	}

	private static JsonObject serverRecord(long bikeId, String kind)
	{
		List<JsonObject> lRecords = server.records(bikeId, kind);
		// The kind is used as the failure message, so a wrong count names the record type.
		assertEquals(kind, 1, lRecords.size());
		return lRecords.get(0);
	}

	/**
	 * Inserts a visible bike for the stored user with no sync flags set; a null apiId makes it a
	 * local-only bike.
	 */
	private static Bike localBike(Long apiId, String name)
	{
		Bike lBike = new Bike();
		lBike.setApiId(apiId);
		lBike.setName(name);
		lBike.setIsVisible(true);
		lBike.setUserId(FeedbackPreferences.getInstance().getUserId());
		FeedbackApplication.bikeDao.insert(lBike);
		return lBike;
	}
}
