/*
 * A lazily created ItemCache singleton whose reload fills the inherited items list with a fixed
 * set of locale entries. Later reloads leave the list untouched for as long as it is non-null.
 */
package com.opera.bream;

import com.opera.common.ItemCache;
import com.opera.common.LocaleEntry;

import java.util.Vector;

public final class LocaleProvider extends ItemCache
{
    /**
     * This list's own slot, so LocaleList's list never answers for it.
     */
    private static ItemCache current = null;

    private LocaleProvider()
    {
    }

    /**
     * Creates the one instance on the first call.
     */
    public static ItemCache getInstance()
    {
        if(current == null)
        {
            current = new LocaleProvider();
        }
        return current;
    }

    /**
     * synchronized, so concurrent first reloads build the list only once.
     */
    @Override
    public final synchronized void reload()
    {
        // Entries are built only while items is null, so this order is the one every reader sees
        // until items is cleared.
        if(items == null)
        {
            items = new Vector();
            items.add(new LocaleEntry("ar"));
            items.add(new LocaleEntry("be"));
            items.add(new LocaleEntry("cs"));
            items.add(new LocaleEntry("da"));
            items.add(new LocaleEntry("de"));
            // LocaleEntry is built with one, two or three strings. Regional variants such as en/GB
            // carry a third string, and ("no", "nb") pairs no with nb, which is also listed on its
            // own.
            items.add(new LocaleEntry("en", "GB", "en-gb"));
            items.add(new LocaleEntry("en", "US", "en-us"));
            items.add(new LocaleEntry("es", "es-es"));
            // The regional entries for fr and pt come before the plain ones.
            items.add(new LocaleEntry("fr", "CA", "fr-ca"));
            items.add(new LocaleEntry("fr", "fr"));
            items.add(new LocaleEntry("hu"));
            items.add(new LocaleEntry("id"));
            items.add(new LocaleEntry("it"));
            items.add(new LocaleEntry("ja"));
            items.add(new LocaleEntry("ko"));
            items.add(new LocaleEntry("nb"));
            items.add(new LocaleEntry("nl"));
            items.add(new LocaleEntry("nn"));
            items.add(new LocaleEntry("no", "nb"));
            items.add(new LocaleEntry("pl"));
            items.add(new LocaleEntry("pt", "BR", "pt-br"));
            items.add(new LocaleEntry("pt"));
            items.add(new LocaleEntry("ru"));
            items.add(new LocaleEntry("sv"));
            items.add(new LocaleEntry("tr"));
            items.add(new LocaleEntry("uk"));
            items.add(new LocaleEntry("zh", "TW", "zh-tw"));
            items.add(new LocaleEntry("zh", "CN", "zh-cn"));
        }
    }
}
