/*
 * HomescreenShortcuts.add uses getPrimaryDrawableId as the shortcut icon resource in place of the
 * app icon.
 */
package com.opera.common;

/**
 * Supplies the home-screen shortcut icons and forwards engine callbacks.
 */
public interface NativeCallbackProvider {
	int getPrimaryDrawableId();

	int getSecondaryDrawableId();

	int handleCallback(long id, String name, String data, byte[] rawData);
}
