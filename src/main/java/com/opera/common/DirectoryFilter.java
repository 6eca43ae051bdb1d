/*
 * accept returns File.isDirectory, which is false both for a plain file and for a missing path.
 */
package com.opera.common;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts directories.
 */
final class DirectoryFilter implements FileFilter
{
    @Override
    public boolean accept(File file)
    {
        return file.isDirectory();
    }
}
