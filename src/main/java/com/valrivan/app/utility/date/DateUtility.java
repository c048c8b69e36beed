package com.valrivan.app.utility.date;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks the M/d/yyyy text that the date pickers write into the date fields.
 */
public class DateUtility
{
	/**
	 * Month and day of one or two digits, a four digit year. Any decimal digits are matched, the
	 * same ones Integer.parseInt reads when the callers split the text on "/".
	 */
	private static final Pattern DATE_PATTERN = Pattern.compile("(\\p{Nd}{1,2})/(\\p{Nd}{1,2})/(\\p{Nd}{4})");

	/**
	 * True only for a real calendar date written month first, e.g. "2/29/2020"; false for null,
	 * empty, partial or impossible dates such as "2/30/2021" or "13/1/2021".
	 */
	public static boolean isValidDate(String date)
	{
		if (date == null)
		{
			return false;
		}

		Matcher lMatcher = DATE_PATTERN.matcher(date);
		if (!lMatcher.matches())
		{
			return false;
		}

		int lMonth = Integer.parseInt(lMatcher.group(1));
		int lDay = Integer.parseInt(lMatcher.group(2));
		int lYear = Integer.parseInt(lMatcher.group(3));
		if (lYear < 1 || lMonth < 1 || lMonth > 12 || lDay < 1)
		{
			return false;
		}

		GregorianCalendar lCalendar = new GregorianCalendar(lYear, lMonth - 1, 1);
		return lDay <= lCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
