/*
 * Immutable value: the four ints are fixed at construction and read back through getters, while
 * getScale returns a constant 100 rather than a stored field. Example: (10, 20, 50, 40) covers x
 * from 10 to 60 and y from 20 to 60.
 */
package com.opera.core;

/**
 * Rectangle of an embedded video, in percent of the engine's reference size, so its scale is 100.
 */
final class PluginLayout {
	private final int x;
	private final int y;
	private final int width;
	private final int height;

	PluginLayout(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	final int getX() {
		return x;
	}

	final int getY() {
		return y;
	}

	final int getWidth() {
		return width;
	}

	final int getHeight() {
		return height;
	}

	final int getScale() {
		return 100;
	}
}
