/*
 * Interface only; onFrame carries a timestamp and onInvalidate carries nothing.
 */
package com.opera.plugins;

/**
 * Told of new frames on a SurfaceTextureHolder's textures: onInvalidate for the first, onFrame
 * with the timestamp for the second.
 */
public interface PluginDrawListener
{
	void onInvalidate();

	void onFrame(long timestamp);
}
