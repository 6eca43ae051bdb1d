/*
 * An immutable pair of a font's file and its FontPriority, which FontPriorityComparator sorts.
 */
package com.opera.common;

import java.io.File;

/**
 * A font file with its rank.
 */
final class FontFile
{
    final File file;
    final FontPriority priority;

    FontFile(File file, FontPriority priority)
    {
        this.file = file;
        this.priority = priority;
    }
}
