/*
 * Resolves one typeface and one pixel size in the constructor, then sets both on each paint it is
 * given: the typeface comes from FeedbackFontFactory's cache and the size from sp, so 16 sp at a
 * scaled density of 2.0 becomes 32 px.
 */
package com.valrivan.app.utility.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.TypedValue;

/**
 * Draws its text in the typeface of the given font asset and at the given size in sp.
 */
public class FeedbackTypefaceSpan extends MetricAffectingSpan
{
	private final Typeface mTypeface;
	private final float    mTextSize;

	public FeedbackTypefaceSpan(Context context, String fontName, int size)
	{
		mTypeface = FeedbackFontFactory.getInstance().getTypeFaceForName(fontName, context);
		mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.getResources().getDisplayMetrics());
	}

	@Override
	public void updateMeasureState(TextPaint textPaint)
	{
		// Applied when measuring as well as drawing, so line widths match the drawn text.
		apply(textPaint);
	}

	@Override
	public void updateDrawState(TextPaint textPaint)
	{
		apply(textPaint);
	}

	private void apply(TextPaint textPaint)
	{
		textPaint.setTypeface(mTypeface);
		textPaint.setTextSize(mTextSize);
	}
}
