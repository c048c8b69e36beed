/*
 * Calls DateUtility.isValidDate and NumberUtils.StringToDouble directly, with no views or app
 * state.
 */
package com.valrivan.app.utility;

import com.valrivan.app.AppTest;
import com.valrivan.app.utility.date.DateUtility;
import com.valrivan.app.utility.format.NumberUtils;

import org.junit.Test;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules behind the date fields (M/d/yyyy from the date pickers) and the number fields (digits
 * and the locale's decimal separator).
 */
public class InputRulesTest extends AppTest
{
	@Test
	public void dateFieldsAcceptOnlyRealMonthFirstDates()
	{
		// Leap days in 2020 and 2000 pass, 1/13 passes only when the month comes first, and a
		// leading zero is accepted.
		assertTrue(DateUtility.isValidDate("2/29/2020"));
		assertTrue(DateUtility.isValidDate("12/31/1999"));
		assertTrue(DateUtility.isValidDate("1/13/2021"));
		assertTrue(DateUtility.isValidDate("02/29/2000"));

		assertFalse(DateUtility.isValidDate(""));
		assertFalse(DateUtility.isValidDate("3/15"));
		// A two-digit year is rejected.
		assertFalse(DateUtility.isValidDate("3/15/21"));
		assertFalse(DateUtility.isValidDate("2/29/2021"));
		// 1900 is not a leap year because it is divisible by 100 but not by 400.
		assertFalse(DateUtility.isValidDate("2/29/1900"));
		assertFalse(DateUtility.isValidDate("4/31/2020"));
		assertFalse(DateUtility.isValidDate("13/1/2021"));
		assertFalse(DateUtility.isValidDate("0/10/2021"));
		assertFalse(DateUtility.isValidDate("2021/1/13"));
		assertFalse(DateUtility.isValidDate("1/13/2021x"));
	}

	@Test
	public void numberFieldsReadTheLocaleDecimalSeparator()
	{
		// The default locale is saved and restored in finally, so later tests see the locale they
		// started with.
		Locale lDefault = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.US);
			assertEquals(12.5, NumberUtils.StringToDouble("12.5"), 0);
			assertEquals(1500, NumberUtils.StringToDouble("1500"), 0);
			assertEquals(0.5, NumberUtils.StringToDouble(".5"), 0);
			// Input that does not parse yields 0 rather than throwing.
			assertEquals(0, NumberUtils.StringToDouble("."), 0);
			assertEquals(0, NumberUtils.StringToDouble("1.2.3"), 0);

			Locale.setDefault(Locale.GERMANY);
			assertEquals(12.5, NumberUtils.StringToDouble("12,5"), 0);
			assertEquals(1500, NumberUtils.StringToDouble("1500"), 0);
			// Under the German locale the comma is the decimal mark, so a string with several
			// commas yields 0.
			assertEquals(0, NumberUtils.StringToDouble("1,2,3"), 0);
		}
		finally
		{
			Locale.setDefault(lDefault);
		}
	}
}
