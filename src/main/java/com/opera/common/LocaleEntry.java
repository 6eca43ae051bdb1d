package com.opera.common;

import java.util.Locale;

/**
 * Represents a locale.
 */
public final class LocaleEntry
{
    /**
     * Normalised through Locale, so matching does not depend on how the caller spelled the
     * language.
     */
    private String language;

    /**
     * Null means the entry matches any country of its language.
     */
    private String country;

    private String displayName;

    /**
     * Creates a new locale entry.
     *
     * @param language
     *            The language of the locale.
     * @param country
     *            The country of the locale.
     * @param displayName
     *            The name to display.
     */
    public LocaleEntry(String language, String country, final String displayName)
    {
        Locale l = new Locale(language, "", "");
        this.language = l.getLanguage();
        this.country = country;
        this.displayName = displayName;
    }

    /**
     * Creates a new locale entry for locale without a specific country.
     *
     * @param language
     *            The language of the locale.
     * @param displayName
     *            The name to display.
     */
    public LocaleEntry(String language, final String displayName)
    {
        this(language, null, displayName);
    }

    /**
     * Creates a new locale entry for locale without a specific country,
     * using the language name also for display purposes.
     *
     * @param language
     *            The language of the locale and the name to display.
     */
    public LocaleEntry(String language)
    {
        this(language, null, language);
    }

    /**
     * Returns whether the given language and country pair matches this locale entry.
     *
     * @param language
     *            Language to match.
     * @param country
     *            Country to match.
     * @return True if the given language and country match this locale entry.
     */
    public final boolean matches(String language, String country)
    {
        // Language and country compare case-insensitively. A null language argument never matches.
        return this.language.equalsIgnoreCase(language)
            && (this.country == null || this.country.equalsIgnoreCase(country));
    }

    /**
     * Returns the user-friendly name of the locale.
     *
     * @return The user-friendly name of the locale.
     */
    public final String getDisplayName()
    {
        return displayName;
    }
}
