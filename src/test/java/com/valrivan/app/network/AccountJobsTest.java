/*
 * Runs register, log-in, password reset, account settings, notification settings and log-out
 * through their activities, with network calls answered by the server from ServerTest. Each test
 * creates its own account with an address made from a counter and System.nanoTime, so tests do not
 * collide on the server's users. Screens are built with Robolectric, filled through setText and
 * submitted by clicking; because requests finish off the main thread, the helpers wait with
 * awaitUntil until the activity finishes or its button is visible. Results are checked on the
 * server's copy of the user, the local User row, FeedbackPreferences, toasts, Firebase topic
 * subscriptions and the Parse installation.
 */
package com.valrivan.app.network;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.parse.ParseInstallation;
import com.valrivan.app.BuildConfig;
import com.valrivan.app.R;
import com.valrivan.app.ServerTest;
import com.valrivan.app.activity.AccountSettingsActivity;
import com.valrivan.app.activity.ForgotPasswordActivity;
import com.valrivan.app.activity.LoginActivity;
import com.valrivan.app.activity.MainActivity;
import com.valrivan.app.activity.NotificationSettingsActivity;
import com.valrivan.app.activity.RegisterActivity;
import com.valrivan.app.activity.WelcomeActivity;
import com.valrivan.app.adapter.recycler.NotificationSettingsAdapter;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.helper.UserHelper;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import greenDao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs through their screens against the replacement server. */
public class AccountJobsTest extends ServerTest
{
	/**
	 * Shared by every test in the class and combined with System.nanoTime, so two addresses made
	 * in the same nanosecond still differ.
	 */
	private static int sCount;

	/**
	 * Read from a string resource; it is both the Firebase topic name and the key and channel
	 * checked on the Parse installation.
	 */
	private String mTopic;

	@Before
	public void startServer() throws Exception
	{
		server();
		mTopic = FeedbackApplication.getAppContext().getString(R.string.parse_notification_id);
		// Empties the set of subscribed topics so a subscription left by an earlier test cannot
		// satisfy a later contains(mTopic).
		FirebaseMessaging.getInstance().getSubscribedTopics().clear();
	}

	@Test
	public void registerSignsInAndRefusesTakenEmailOrMismatch() throws Exception
	{
		// The intent Welcome's register button started is reused for each register() call below.
		Intent intent = clickNext(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), R.id.activity_welcome_register_button);
		String email = "new" + (++sCount) + System.nanoTime() + "@example.com";

		// Mismatched passwords are refused on the screen: the error view shows the message and the
		// server has no user for the address.
		RegisterActivity mismatch = register(intent, email, "secret1", "secret2");
		assertEquals(mismatch.getString(R.string.validation_password_match), text(mismatch, R.id.activity_register_error));
		assertNull(server.user(email));

		// The password is sent as typed, as Login sends it.
		RegisterActivity register = register(intent, email, "secret1 ", "secret1 ");
		// Registration answers asynchronously, so the test waits for the activity to finish before
		// checking that Main was started, the server and local user agree on the id, and a token
		// and the typed password were stored.
		awaitUntil(register::isFinishing);
		assertStarted(register, MainActivity.class);
		JsonObject remote = server.user(email);
		assertEquals("Ada", remote.get("first_name").getAsString());
		User user = UserHelper.getInstance().getCurrentUser();
		assertEquals(remote.get("id").getAsLong(), (long) user.getApiId());
		assertEquals(email, user.getEmail());
		assertNotNull(FeedbackPreferences.getInstance().getAuthToken());
		assertEquals("secret1 ", FeedbackPreferences.getInstance().getPassword());
		assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(mTopic));

		// A second registration with the same address keeps the screen open and shows the server's
		// message in a toast once the button is visible again.
		RegisterActivity taken = register(intent, email, "other12", "other12");
		awaitUntil(() -> taken.findViewById(R.id.activity_register_register_button).getVisibility() == View.VISIBLE);
		assertEquals("The e-mail " + email + " has already been taken", ShadowToast.getTextOfLatestToast());
		assertFalse(taken.isFinishing());
	}

	@Test
	public void logInSubscribesAndWrongPasswordShowsServerMessage() throws Exception
	{
		String email = newUser();
		Intent intent = clickNext(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), R.id.activity_welcome_login_button);

		// A wrong password leaves the screen open, toasts the server's text and stores no auth
		// token.
		LoginActivity wrong = logIn(intent, email, "wrong12");
		assertEquals("Invalid e-mail or password", ShadowToast.getTextOfLatestToast());
		assertFalse(wrong.isFinishing());
		assertNull(FeedbackPreferences.getInstance().getAuthToken());

		// A good log-in starts Main, stores the server's user id locally, and records that id on
		// the Parse installation under the topic key.
		LoginActivity login = logIn(intent, email, "secret1");
		assertStarted(login, MainActivity.class);
		String apiId = server.user(email).get("id").getAsString();
		assertEquals(apiId, String.valueOf(UserHelper.getInstance().getCurrentUser().getApiId()));
		assertNotNull(FeedbackPreferences.getInstance().getAuthToken());
		assertEquals("secret1", FeedbackPreferences.getInstance().getPassword());
		assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(mTopic));
		assertEquals(apiId, ParseInstallation.getCurrentInstallation().getString(mTopic));
	}

	@Test
	public void forgotPasswordForKnownAndUnknownAddress() throws Exception
	{
		String email = newUser();
		// The reset screen is reached from Login's forgot-password button; an unknown address
		// keeps it open with a toast, a known one finishes it with the sent message.
		Intent intent = clickNext(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.activity_login_forgot_password_button);

		ForgotPasswordActivity unknown = sendReset(intent, "nobody" + System.nanoTime() + "@example.com");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No account found for nobody"));
		assertFalse(unknown.isFinishing());

		ForgotPasswordActivity known = sendReset(intent, email);
		assertTrue(known.isFinishing());
		assertEquals(known.getString(R.string.email_forgot_password_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountSettingsSavedToServer() throws Exception
	{
		String email = newUser();
		// Logging in stores the user, token and password the settings screen reads; its e-mail
		// field is filled from the current user.
		logIn(null, email, "secret1");
		AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
		assertEquals(email, text(settings, R.id.activity_account_settings_email_edit_text));

		setText(settings, R.id.activity_account_settings_first_name_edit_text, "Grace");
		setText(settings, R.id.activity_account_settings_old_password_edit_text, "wrong12");
		setText(settings, R.id.activity_account_settings_new_password_edit_text, "secret2");
		setText(settings, R.id.activity_account_settings_confirm_edit_text, "secret2");
		View save = settings.findViewById(R.id.activity_account_settings_save_button);
		// A wrong old password is caught by the screen itself: the error text is there right after
		// the click, with no wait.
		save.performClick();
		assertEquals(settings.getString(R.string.validation_password_old_match), text(settings, R.id.activity_account_settings_error));

		// the server refuses an e-mail that another account has: the stored password stays
		String taken = newUser();
		setText(settings, R.id.activity_account_settings_email_edit_text, taken);
		setText(settings, R.id.activity_account_settings_old_password_edit_text, "secret1");
		save.performClick();
		awaitUntil(() -> save.getVisibility() == View.VISIBLE);
		assertEquals("The e-mail " + taken + " has already been taken", ShadowToast.getTextOfLatestToast());
		assertEquals("secret1", FeedbackPreferences.getInstance().getPassword());

		// With the own address and the right old password the save succeeds, the server has the
		// new first name, and the new password logs in.
		setText(settings, R.id.activity_account_settings_email_edit_text, email);
		save.performClick();
		awaitUntil(() -> save.getVisibility() == View.VISIBLE);
		assertEquals("Account updated", ShadowToast.getTextOfLatestToast());
		assertEquals("Grace", server.user(email).get("first_name").getAsString());
		assertTrue(logIn(null, email, "secret2").isFinishing());
	}

	@Test
	public void notificationToggleReachesServer() throws Exception
	{
		String email = newUser();
		logIn(null, email, "secret1");
		User user = UserHelper.getInstance().getCurrentUser();
		// The local push flag is set false before the screen opens, yet the awaited state has two
		// rows with push checked, so the list shows the server's value over the local one.
		user.setPushNotification(false);
		user.update();
		NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
		RecyclerView list = settings.findViewById(R.id.activity_notification_settings_recycler_view);
		// the screen shows the server's flags once it has fetched them
		awaitUntil(() -> list.getChildCount() == 2 && pushBox(list).isChecked());

		View push = list.getChildAt(NotificationSettingsAdapter.PUSH_POSITION);
		// One click on the push row turns push off on the server while e-mail stays on, and
		// updates the local user; idle() lets the row rebind before its box is read.
		push.performClick();
		awaitUntil(() -> !server.user(email).get("push_notifications").getAsBoolean());
		assertTrue(server.user(email).get("email_notifications").getAsBoolean());
		assertFalse(UserHelper.getInstance().getCurrentUser().getPushNotification());
		idle();
		assertFalse(pushBox(list).isChecked());
	}

	@Test
	public void logOutUnsubscribesAndClearsToken() throws Exception
	{
		String email = newUser();
		// Main is built from the intent Login started, so it runs as after a real log-in; the wait
		// below holds until Main has put the topic in the installation's channels.
		Intent intent = shadowOf(logIn(null, email, "secret1")).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		awaitUntil(() -> channels(installation).contains(mTopic));
		// the Parse server is the replacement only when the app's URLs use its port
		boolean parseStub = new URL(main.getString(R.string.parse_server)).getPort() == new URL(BuildConfig.API_URL).getPort();
		// the subscriptions Main started have been saved, so none lands after the logout
		awaitUntil(() -> !parseStub || server.parseObjects("_Installation").stream().anyMatch(saved ->
				saved.get("objectId").getAsString().equals(installation.getObjectId()) && saved.has("channels")
						&& saved.getAsJsonArray("channels").toString().contains("\"" + mTopic + "\"")));

		// Log-out starts Welcome, finishes Main, clears the token, sets the user id to 0, drops
		// the Firebase topic, and removes both the topic key and the channel from the
		// installation.
		shadowOf(main).clickMenuItem(R.id.menu_main_logout);
		assertStarted(main, WelcomeActivity.class);
		assertTrue(main.isFinishing());
		assertNull(FeedbackPreferences.getInstance().getAuthToken());
		assertEquals(0, FeedbackPreferences.getInstance().getUserId());
		assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains(mTopic));
		assertFalse(installation.has(mTopic));
		awaitUntil(() -> !channels(installation).contains(mTopic));

		if (parseStub)
		{
			// The quoted match on the channel array keeps a longer topic that merely contains
			// mTopic from counting.
			awaitUntil(() -> server.parseObjects("_Installation").stream().anyMatch(saved ->
					saved.get("objectId").getAsString().equals(installation.getObjectId()) && !saved.has(mTopic)
							&& saved.has("channels") && !saved.getAsJsonArray("channels").toString().contains("\"" + mTopic + "\"")));
		}
	}

	private static String newUser()
	{
		// Every account made here has the password secret1, which the logIn calls use.
		String email = "rider" + (++sCount) + System.nanoTime() + "@example.com";
		server.addUser(email, "secret1", "Ada", "Lovelace");
		return email;
	}

	private static Intent clickNext(Activity activity, int buttonId)
	{
		activity.findViewById(buttonId).performClick();
		// Returns the next started intent, which is null if the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertStarted(Activity activity, Class<?> next)
	{
		// Consumes the next started intent, so successive calls check successive starts.
		assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	private static RegisterActivity register(Intent intent, String email, String password, String confirm)
	{
		// Returns straight after the click; callers do their own waiting.
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
		setText(activity, R.id.activity_register_first_name_edit_text, "Ada");
		setText(activity, R.id.activity_register_last_name_edit_text, "Lovelace");
		setText(activity, R.id.activity_register_email_edit_text, email);
		setText(activity, R.id.activity_register_password_edit_text, password);
		setText(activity, R.id.activity_register_confirm_edit_text, confirm);
		activity.findViewById(R.id.activity_register_register_button).performClick();
		return activity;
	}

	/** Returns once the screen has gone on to Main or shown the form again. */
	private static LoginActivity logIn(Intent intent, String email, String password) throws Exception
	{
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		setText(activity, R.id.activity_login_email, email);
		setText(activity, R.id.activity_login_password, password);
		View button = activity.findViewById(R.id.activity_login_login_button);
		button.performClick();
		// Returns as soon as either the activity is finishing or the button is visible.
		awaitUntil(() -> activity.isFinishing() || button.getVisibility() == View.VISIBLE);
		return activity;
	}

	private static ForgotPasswordActivity sendReset(Intent intent, String email) throws Exception
	{
		ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
		setText(activity, R.id.activity_forgot_password_email_edit_text, email);
		View button = activity.findViewById(R.id.activity_forgot_password_send_email_button);
		button.performClick();
		awaitUntil(() -> activity.isFinishing() || button.getVisibility() == View.VISIBLE);
		return activity;
	}

	private static CheckBox pushBox(RecyclerView list)
	{
		// Child index stands for adapter position here because both rows are laid out and the list
		// is not scrolled.
		return list.getChildAt(NotificationSettingsAdapter.PUSH_POSITION).findViewById(R.id.list_item_notification_settings_checkbox);
	}

	private static List<Object> channels(ParseInstallation installation)
	{
		// Channels are null on an installation with no subscriptions; the empty list lets callers
		// use contains().
		List<Object> channels = installation.getList("channels");
		return channels == null ? Collections.emptyList() : channels;
	}

	private static void setText(Activity activity, int id, String text)
	{
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
