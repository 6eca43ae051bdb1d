/*
 * Extensions are matched after US-locale lower-casing, so "A.TTF" passes; isFile rejects
 * directories with font-like names and missing paths.
 */
package com.opera.common;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts TrueType and OpenType font files.
 */
final class FontFileFilter implements FileFilter
{
    @Override
    public boolean accept(File file)
    {
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && (name.endsWith(".ttf") || name.endsWith(".otf"));
    }
}
