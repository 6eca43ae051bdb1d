/*
 * Compares enum ordinals, so HIGHEST sorts first; equal priorities compare as 0, which leaves
 * their order to the sort.
 */
package com.opera.common;

import java.util.Comparator;

/**
 * Orders font files from HIGHEST to LOW priority.
 */
final class FontPriorityComparator implements Comparator<FontFile>
{
    @Override
    public int compare(FontFile a, FontFile b)
    {
        return a.priority.compareTo(b.priority);
    }
}
