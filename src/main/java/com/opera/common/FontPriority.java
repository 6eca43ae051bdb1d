/*
 * FontPriorityComparator uses this declaration order, so reordering the constants changes how
 * fonts rank.
 */
package com.opera.common;

/**
 * Font ranks, most preferred first.
 */
enum FontPriority
{
    HIGHEST,
    HIGH,
    MEDIUM,
    LOW
}
