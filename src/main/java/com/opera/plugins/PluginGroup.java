/*
 * Mutable holder whose fields are set by the code that tracks the window; plugins is a raw list
 * that starts empty.
 */
package com.opera.plugins;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugins of one engine window (groupId) and that window's last position, zoom and visibility.
 */
final class PluginGroup
{
	long groupId;
	long windowToken;
	int originX;
	int originY;
	int zoom;
	int density;
	boolean visible;
	final List plugins = new ArrayList();
}
