/*
 * Base for caches whose subclasses fill items in reload; a static field holds the current cache.
 */
package com.opera.common;

import java.util.Vector;

public abstract class ItemCache
{
    protected Vector items;

    // The current cache
    protected static ItemCache current = null;

    public abstract void reload();

    public final Vector getItems()
    {
        return items;
    }
}
