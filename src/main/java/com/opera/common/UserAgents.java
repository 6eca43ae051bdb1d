/*
 * Fills a fixed template from Build fields and the language LanguageResolver picks from the given
 * cache, and rebuilds the string on every call.
 */
package com.opera.common;

import android.os.Build;

/**
 * The engine's user agent: platform, release, supported language, model and build id.
 */
public final class UserAgents {
	public static String build(ItemCache locales) {
		return String.format("Mozilla/5.0 (Linux; U; Android %s; %s; %s Build/%s)",
				Build.VERSION.RELEASE, LanguageResolver.resolve(locales), Build.MODEL, Build.ID);
	}
}
