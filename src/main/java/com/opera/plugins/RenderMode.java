/*
 * Plain enum; NO_FLASH comes first, at ordinal 0.
 */
package com.opera.plugins;

/**
 * Drawing mode of a plugin, from registerPlugin's mode (1 to 3, anything else NO_FLASH).
 */
public enum RenderMode
{
	NO_FLASH,
	WINDOW,
	OPAQUE,
	TRANSPARENT
}
