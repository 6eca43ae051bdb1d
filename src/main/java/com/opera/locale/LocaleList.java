/*
 * Keeps a fixed list of 91 LocaleEntry objects in one lazily created ItemCache instance, which
 * DeviceInfo.getLanguageCode passes to LanguageResolver. The entries are added by reload() the
 * first time it finds the inherited items field unset, and they stay unchanged after that.
 */
package com.opera.locale;

import com.opera.common.ItemCache;
import com.opera.common.LocaleEntry;

import java.util.Vector;

public final class LocaleList extends ItemCache {
    /**
     * This list's own slot, so LocaleProvider's list never answers for it.
     */
    private static ItemCache current = null;

    /**
     * Creates the one instance on the first call.
     */
    public static ItemCache getInstance() {
        if (current == null) {
            // The constructor does not call reload(), so items stays unset until something else
            // calls it.
            current = new LocaleList();
        }
        return current;
    }

    /**
     * A private constructor leaves construction to getInstance, so all callers share one list.
     */
    private LocaleList() {
    }

    @Override
    public synchronized void reload() {
        // Synchronized, so two threads cannot both find items null and build it twice; any later
        // call finds it set and adds nothing, so entries never duplicate.
        if (items == null) {
            items = new Vector<LocaleEntry>();
            // Entries run in alphabetical order of language code, with regional variants of the
            // same language kept together.
            items.add(new LocaleEntry("af"));
            items.add(new LocaleEntry("am"));
            items.add(new LocaleEntry("ar"));
            items.add(new LocaleEntry("as"));
            items.add(new LocaleEntry("az"));
            items.add(new LocaleEntry("be"));
            items.add(new LocaleEntry("bg"));
            items.add(new LocaleEntry("bn"));
            items.add(new LocaleEntry("bs"));
            items.add(new LocaleEntry("ca"));
            items.add(new LocaleEntry("cs"));
            items.add(new LocaleEntry("da"));
            items.add(new LocaleEntry("de"));
            items.add(new LocaleEntry("el"));
            // Three-string entries carry a language, an uppercase region and a lowercase
            // hyphenated tag made from the two, as in en, GB and en-gb.
            items.add(new LocaleEntry("en", "GB", "en-gb"));
            items.add(new LocaleEntry("en", "US", "en-us"));
            // Two-string entries pair a language with one further code, which may be the language
            // itself (fr), a hyphenated form (es-es) or a different code (nb for no).
            items.add(new LocaleEntry("es", "es-es"));
            items.add(new LocaleEntry("et"));
            items.add(new LocaleEntry("eu"));
            items.add(new LocaleEntry("fa"));
            items.add(new LocaleEntry("fi"));
            // The fr-ca entry comes before the plain fr entry, and pt-br before plain pt, so each
            // regional entry precedes its bare language.
            items.add(new LocaleEntry("fr", "CA", "fr-ca"));
            items.add(new LocaleEntry("fr", "fr"));
            items.add(new LocaleEntry("fy"));
            items.add(new LocaleEntry("gd"));
            items.add(new LocaleEntry("gl"));
            items.add(new LocaleEntry("gu"));
            items.add(new LocaleEntry("ha"));
            items.add(new LocaleEntry("he"));
            items.add(new LocaleEntry("hi"));
            items.add(new LocaleEntry("hr"));
            items.add(new LocaleEntry("hu"));
            items.add(new LocaleEntry("hy"));
            items.add(new LocaleEntry("id"));
            items.add(new LocaleEntry("ig"));
            items.add(new LocaleEntry("is"));
            items.add(new LocaleEntry("it"));
            items.add(new LocaleEntry("ja"));
            items.add(new LocaleEntry("ka"));
            items.add(new LocaleEntry("kk"));
            items.add(new LocaleEntry("km"));
            items.add(new LocaleEntry("kn"));
            items.add(new LocaleEntry("ko"));
            items.add(new LocaleEntry("ks"));
            items.add(new LocaleEntry("ky"));
            items.add(new LocaleEntry("ln"));
            items.add(new LocaleEntry("lo"));
            items.add(new LocaleEntry("lt"));
            items.add(new LocaleEntry("lv"));
            items.add(new LocaleEntry("mk"));
            items.add(new LocaleEntry("ml"));
            items.add(new LocaleEntry("mn"));
            items.add(new LocaleEntry("mr"));
            items.add(new LocaleEntry("ms"));
            // nb appears both on its own and as the second code of the no entry.
            items.add(new LocaleEntry("nb"));
            items.add(new LocaleEntry("nl"));
            items.add(new LocaleEntry("nn"));
            items.add(new LocaleEntry("no", "nb"));
            items.add(new LocaleEntry("or"));
            items.add(new LocaleEntry("pa"));
            items.add(new LocaleEntry("pl"));
            items.add(new LocaleEntry("ps"));
            items.add(new LocaleEntry("pt", "BR", "pt-br"));
            items.add(new LocaleEntry("pt"));
            items.add(new LocaleEntry("ro"));
            items.add(new LocaleEntry("ru"));
            items.add(new LocaleEntry("si"));
            items.add(new LocaleEntry("sk"));
            items.add(new LocaleEntry("sl"));
            items.add(new LocaleEntry("sq"));
            items.add(new LocaleEntry("sr"));
            items.add(new LocaleEntry("st"));
            items.add(new LocaleEntry("sv"));
            items.add(new LocaleEntry("sw"));
            items.add(new LocaleEntry("ta"));
            items.add(new LocaleEntry("te"));
            items.add(new LocaleEntry("tg"));
            items.add(new LocaleEntry("th"));
            items.add(new LocaleEntry("tk"));
            items.add(new LocaleEntry("tl"));
            items.add(new LocaleEntry("tr"));
            items.add(new LocaleEntry("uk"));
            items.add(new LocaleEntry("ur"));
            items.add(new LocaleEntry("uz"));
            items.add(new LocaleEntry("vi"));
            items.add(new LocaleEntry("xh"));
            items.add(new LocaleEntry("yo"));
            // zh has three regional entries and no bare entry, unlike pt and fr.
            items.add(new LocaleEntry("zh", "HK", "zh-hk"));
            items.add(new LocaleEntry("zh", "CN", "zh-cn"));
            items.add(new LocaleEntry("zh", "TW", "zh-tw"));
            items.add(new LocaleEntry("zu"));
        }
    }
}
