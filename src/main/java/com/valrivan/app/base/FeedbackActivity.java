/*
 * Base activity with two helpers for subclasses. One hides the soft keyboard for whichever view
 * holds focus. The other sets an action bar title styled with a custom typeface span, whose font
 * name and size come from resources.
 */
package com.valrivan.app.base;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.valrivan.app.R;
import com.valrivan.app.utility.font.FeedbackTypefaceSpan;

public class FeedbackActivity extends AppCompatActivity
{
	/**
	 * Hides the soft keyboard programmatically.
	 */
	protected void hideKeyboard()
	{
		InputMethodManager lInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		View lCurrentFocus = getCurrentFocus();
		// With no focused view there is no window token to pass, so the method returns without
		// touching the keyboard.
		if (lCurrentFocus == null)
		{
			return;
		}

		// Hides keyboard, if it is being shown.
		lInputMethodManager.hideSoftInputFromWindow(lCurrentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	protected void setActionBarTitle(ActionBar actionBar, String title)
	{
		// A null or empty title falls back to a fixed default text.
		if (TextUtils.isEmpty(title))
		{
			title = "Bike Detail";
		}
		SpannableString spannyTitle = new SpannableString(title);
		spannyTitle.setSpan(new FeedbackTypefaceSpan(this, getResources().getString(R.string.action_bar_font_type), getResources().getInteger(R.integer.action_bar_font_size)), 0, spannyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// If the action bar rejects the styled text with IllegalArgumentException, the plain
		// string is set instead, so a title is still shown.
		try
		{
			actionBar.setTitle(spannyTitle);
		}
		catch (IllegalArgumentException ae)
		{
			actionBar.setTitle(title);
		}
	}
}
