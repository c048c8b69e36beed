package com.valrivan.app.utility.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets, once per asset name (e.g. "fonts/xyz.ttf").
 */
public class FeedbackFontFactory
{
	private static FeedbackFontFactory mInstance = null;

	private final Map<String, Typeface> mTypefaces = new HashMap<>();

	public static synchronized FeedbackFontFactory getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new FeedbackFontFactory();
		}
		return mInstance;
	}

	/**
	 * The typeface in the asset of that name, loaded on first use and then cached. A null or empty
	 * name gives the default typeface.
	 */
	public synchronized Typeface getTypeFaceForName(String name, Context context)
	{
		if (TextUtils.isEmpty(name))
		{
			return Typeface.DEFAULT;
		}

		Typeface lTypeface = mTypefaces.get(name);
		if (lTypeface == null)
		{
			lTypeface = Typeface.createFromAsset(context.getAssets(), name);
			mTypefaces.put(name, lTypeface);
		}
		return lTypeface;
	}
}
