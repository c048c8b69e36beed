/*
 * Drives the account settings screen under Robolectric with a stored user and saved password. It
 * checks that each kind of bad input shows its own validation message and that nothing is sent.
 * The user and preferences are seeded before the activity is built. The helpers type into fields
 * by id and read text back from the shared mActivity.
 */
package com.valrivan.app.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivan.app.AppTest;
import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;
import com.valrivan.app.utility.preferences.FeedbackPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import greenDao.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountSettingsTest extends AppTest
{
	/**
	 * Set by the test before any helper runs. assertMessage, type and text all find their views
	 * through it, so they work only after the activity is built.
	 */
	private Activity mActivity;

	@Test
	public void invalidInputShowsItsMessage()
	{
		// The user row and preferences must exist before buildActivity, because the test expects
		// the e-mail field to be filled from this stored user during setup.
		User user = new User(null, 7L, "Ann", "Rider", "ann@example.com", true, true);
		FeedbackApplication.userDao.insert(user);
		FeedbackPreferences.getInstance().setUserId(user.getId());
		FeedbackPreferences.getInstance().setPassword("secret1");
		mActivity = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
		View save = mActivity.findViewById(R.id.activity_account_settings_save_button);
		assertEquals("ann@example.com", text(R.id.activity_account_settings_email_edit_text));

		// Clearing a required field disables save and shows the all-fields message from typing
		// alone, with no click. Refilling it enables save again.
		type(R.id.activity_account_settings_first_name_edit_text, "");
		assertEquals(mActivity.getString(R.string.validation_all_fields_required), text(R.id.activity_account_settings_error));
		assertFalse(save.isEnabled());
		type(R.id.activity_account_settings_first_name_edit_text, "Ann");
		assertTrue(save.isEnabled());

		// Each case breaks one rule at a time: a bad e-mail with empty passwords, then a wrong old
		// password, a too-short new one, and a mismatched confirmation, each with the other fields
		// valid.
		assertMessage("not-an-address", "", "", "", R.string.validation_email_address_format);
		assertMessage("ann@example.com", "wrong", "newpass1", "newpass1", R.string.validation_password_old_match);
		assertMessage("ann@example.com", "secret1", "short", "short", R.string.validation_password_length_range);
		assertMessage("ann@example.com", "secret1", "newpass1", "newpass2", R.string.validation_password_match);
		// After all four rejected attempts the stored password is still the original one.
		assertEquals("secret1", FeedbackPreferences.getInstance().getPassword());
	}

	/**
	 * Fills the four fields, taps save and checks that the error view shows the given string.
	 * message is a resource id, not text.
	 */
	private void assertMessage(String email, String oldPassword, String newPassword, String confirm, int message)
	{
		type(R.id.activity_account_settings_email_edit_text, email);
		type(R.id.activity_account_settings_old_password_edit_text, oldPassword);
		type(R.id.activity_account_settings_new_password_edit_text, newPassword);
		type(R.id.activity_account_settings_confirm_edit_text, confirm);
		mActivity.findViewById(R.id.activity_account_settings_save_button).performClick();
		TextView error = mActivity.findViewById(R.id.activity_account_settings_error);
		assertEquals(mActivity.getString(message), error.getText().toString());
		assertEquals(View.VISIBLE, error.getVisibility());
		// Nothing was sent: the save button is not swapped for the progress bar.
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.activity_account_settings_save_button).getVisibility());
	}

	private void type(int id, String text)
	{
		((EditText) mActivity.findViewById(id)).setText(text);
	}

	private String text(int id)
	{
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}
}
