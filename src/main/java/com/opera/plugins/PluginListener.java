/*
 * A single-method callback keyed by the engine window token.
 */
package com.opera.plugins;

/**
 * Tells whether the engine window with the given token is visible.
 */
public interface PluginListener
{
	boolean check(long windowToken);
}
