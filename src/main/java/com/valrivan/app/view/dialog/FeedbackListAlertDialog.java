package com.valrivan.app.view.dialog;

import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.valrivan.app.adapter.alert.AlertListAdapter;

/**
 * An alert dialog with an optional title and message over a list of choices. Callers set the item
 * click listener on mListView and dismiss the dialog themselves.
 */
public class FeedbackListAlertDialog
{
	public final ListView mListView;

	private final AlertDialog mDialog;

	/**
	 * Dark mode list: the first item is styled as the primary choice.
	 */
	public FeedbackListAlertDialog(Context context, String title, String message, String[] items)
	{
		this(context, title, message, items, false);
	}

	/**
	 * A null title or message is left out. lightMode is passed on to the AlertListAdapter.
	 */
	public FeedbackListAlertDialog(Context context, String title, String message, String[] items, boolean lightMode)
	{
		mListView = new ListView(context);
		mListView.setAdapter(new AlertListAdapter(context, items, lightMode));

		AlertDialog.Builder lBuilder = new AlertDialog.Builder(context);
		if (title != null)
		{
			lBuilder.setTitle(title);
		}
		if (message != null)
		{
			lBuilder.setMessage(message);
		}
		lBuilder.setView(mListView);
		mDialog = lBuilder.create();
	}

	public void show()
	{
		mDialog.show();
	}

	public void dismiss()
	{
		mDialog.dismiss();
	}
}
