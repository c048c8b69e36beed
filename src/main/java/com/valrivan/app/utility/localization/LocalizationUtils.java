package com.valrivan.app.utility.localization;

import android.os.Build;

import com.valrivan.app.base.FeedbackApplication;

import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Currency;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Utility class for localization.
 */
public class LocalizationUtils {

    /**
     * Map of known currencies and a locale that uses each one.
     */
    public static SortedMap<Currency, Locale> mCurrencyLocaleMap = new TreeMap<Currency, Locale>(new Comparator<Currency>() {
        @Override
        public int compare(Currency currency1, Currency currency2) {
            // Currency does not implement Comparable, so the TreeMap needs this comparator. Keys
            // are ordered by ISO code, and two Currency objects with the same code count as one
            // key.
            return currency1.getCurrencyCode().compareTo(currency2.getCurrencyCode());
        }
    });

    /**
     * Gets the locale that the user is currently using.
     *
     * @return The current locale.
     */
    @SuppressWarnings("deprecation")
    public static Locale getCurrentLocale() {
        Locale currentLocale = null;
        // getLocales() exists only from API 24 (N) on. Index 0 is the user's top-priority locale,
        // and older versions fall back to the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentLocale = FeedbackApplication.getAppContext().getResources().getConfiguration().getLocales().get(0);
        } else {
            currentLocale = FeedbackApplication.getAppContext().getResources().getConfiguration().locale;
        }
        return currentLocale;
    }

    /**
     * Gets a string representation of the specified double in the currency for the current locale.
     *
     * @param amount The amount to represent in the current currency.
     * @return A currency string representation of the specified double in the current locale.  If for
     * some reason the currency cannot be identified, the specified double as a string will be returned instead.
     */
    public static String formattedCurrency(double amount) {
        try {
            // Formats with the JVM default locale rather than getCurrentLocale(), so the two can
            // disagree.
            return NumberFormat.getCurrencyInstance(Locale.getDefault()).format(amount);
        } catch (Exception e) {
            // Fallback is the bare number with no currency symbol.
            return String.format(Locale.getDefault(), "%s", amount);
        }
    }

    /**
     * Gets a string representation of the current currency symbol (e.g., $ for U.S. dollars).
     *
     * @return A string representation of the symbol used to indicate the current currency.
     */
    public static String getCurrencySymbol() {
        try {
            // Throws for locales with no country, such as a language-only locale. The catch below
            // then turns that into "$".
            final String currencyCode = Currency.getInstance(LocalizationUtils.getCurrentLocale())
                    .getCurrencyCode();
            if (currencyCode != null) {
                final Currency currency = Currency.getInstance(currencyCode);
                if (currency != null) {
                    // Asks for the symbol in a locale that uses this currency, so it gets the
                    // local form rather than a code like "USD". With no map entry the locale is
                    // null, getSymbol throws, and the result is "$".
                    final String currencySymbol = currency.getSymbol(mCurrencyLocaleMap.get(currency));
                    if (currencySymbol != null) {
                        return currencySymbol;
                    }
                }
            }
            return "$";
        } catch (Exception e) {
            return "$";
        }
    }

    static {
        // Runs once when the class loads. Locales without a supported country throw and are
        // skipped. When several locales share a currency, the last one seen replaces the earlier
        // ones.
        final Locale[] locales = Locale.getAvailableLocales();
        for (final Locale locale : locales) {
            try {
                final Currency currency = Currency.getInstance(locale);
                mCurrencyLocaleMap.put(currency, locale);
            } catch (Exception e) {

            }
        }
    }
}
