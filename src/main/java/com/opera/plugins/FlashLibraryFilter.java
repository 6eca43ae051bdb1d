/*
 * Accepts a name only if it equals libflashplayer.so exactly, including case; the directory plays
 * no part.
 */
package com.opera.plugins;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the flash player library in a plugin's lib directory.
 */
final class FlashLibraryFilter implements FilenameFilter
{
	FlashLibraryFilter(OperaPluginManager manager)
	{
	}

	@Override
	public final boolean accept(File dir, String name)
	{
		return "libflashplayer.so".equals(name);
	}
}
