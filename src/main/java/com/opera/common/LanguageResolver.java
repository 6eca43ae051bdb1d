/*
 * resolve reloads the cache, then walks its items in list order; the first matching entry wins, so
 * the order of the entries decides between a regional match and a plain language match.
 */
package com.opera.common;

import java.util.Iterator;
import java.util.Locale;

/**
 * Picks the supported language for the default locale.
 */
public final class LanguageResolver {
	/**
	 * Display name of the first entry matching the default locale (regional entries are listed
	 * first), or "en" when none matches.
	 */
	public static String resolve(ItemCache locales) {
		locales.reload();
		Locale locale = Locale.getDefault();
		for (Iterator it = locales.getItems().iterator(); it.hasNext();) {
			// Every item must be a LocaleEntry; any other item throws ClassCastException.
			LocaleEntry entry = (LocaleEntry) it.next();
			if (entry.matches(locale.getLanguage(), locale.getCountry()))
				return entry.getDisplayName();
		}
		return "en";
	}
}
