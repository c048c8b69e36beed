package com.valrivan.app.utility.format;

import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Reads the numbers typed into the number fields, whose key listeners allow digits and the default
 * locale's decimal separator.
 */
public class NumberUtils
{
	/**
	 * Parses the whole text with the default locale's number format, so "12,5" is 12.5 in a comma
	 * locale and "12.5" in a dot locale. The callers only skip empty text and catch nothing, so
	 * null, empty or unreadable text (such as ".", "1.2.3" or "1,234.5") gives 0.
	 */
	public static double StringToDouble(String text)
	{
		if (text == null || text.isEmpty())
		{
			return 0;
		}

		// Grouping separators are not among the characters the fields allow, so they are not read.
		NumberFormat lFormat = NumberFormat.getInstance();
		lFormat.setGroupingUsed(false);
		ParsePosition lPosition = new ParsePosition(0);
		Number lNumber = lFormat.parse(text, lPosition);
		if (lNumber == null || lPosition.getIndex() != text.length())
		{
			return 0;
		}
		return lNumber.doubleValue();
	}
}
