/*
 * Checks that FeedbackPreferences stores the token, password and user id so that a freshly created
 * preferences object reads them back, while the XML file on disk contains none of the three
 * values.
 */
package com.valrivan.app.utility;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PreferencesTest extends AppTest
{
	@Test
	public void credentialsRoundTripAndTheFileHoldsNoneInPlainText() throws Exception
	{
		FeedbackPreferences.getInstance().setAuthToken("token-4711");
		FeedbackPreferences.getInstance().setPassword("s3cret-pass");
		FeedbackPreferences.getInstance().setUserId(987654321L);
		// a new ObscuredSharedPreferences decodes what the first one stored
		setStatic(FeedbackPreferences.class, "mSharedPrefs", null);
		assertEquals("token-4711", FeedbackPreferences.getInstance().getAuthToken());
		assertEquals("s3cret-pass", FeedbackPreferences.getInstance().getPassword());
		assertEquals(987654321L, FeedbackPreferences.getInstance().getUserId());

		File dir = new File(FeedbackApplication.getAppContext().getDataDir(), "shared_prefs");
		// The file is shared_prefs/<app_name>.xml in the app's data directory.
		final File file = new File(dir, FeedbackApplication.getAppContext().getString(R.string.app_name) + ".xml");
		// The write may land later, so the test polls; since the condition looks for the key name
		// userId, key names stay readable while values must not.
		awaitUntil(() -> read(file).contains("userId"));
		String xml = read(file);
		assertFalse(xml, xml.contains("token-4711"));
		assertFalse(xml, xml.contains("s3cret-pass"));
		assertFalse(xml, xml.contains("987654321"));
	}

	private static String read(File file)
	{
		try
		{
			// A missing or unreadable file reads as an empty string, so awaitUntil keeps polling
			// instead of failing.
			return file.exists() ? FileUtils.readFileToString(file, StandardCharsets.UTF_8) : "";
		}
		catch (java.io.IOException e)
		{
			return "";
		}
	}
}
