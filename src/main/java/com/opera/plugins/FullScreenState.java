/*
 * Four plain states with no data or behaviour attached.
 */
package com.opera.plugins;

public enum FullScreenState
{
	NO_FULLSCREEN,
	FULLSCREEN_REQUESTED,
	FULLSCREEN_READY,
	FULLSCREEN_IS_TERMINATING
}
