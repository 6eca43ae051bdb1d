/*
 * Mutable public fields with no logic; each value stays zero until the engine writes it.
 */
package com.opera.plugins;

/**
 * Window position filled in by the engine, handed to OperaPluginManager.updateWindowPosition.
 */
public final class GogiWindowPosition
{
	public long windowId;
	public long windowToken;
	public int x;
	public int y;
	public int zoom;
	public int density;
}
