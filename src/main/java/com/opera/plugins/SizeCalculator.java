/*
 * compute stores its arguments unchanged and the getters read them back; before any compute call,
 * both getters return 0.
 */
package com.opera.plugins;

/**
 * Turns a requested plugin size into the size used. The rule is not known; the size is kept as
 * requested.
 */
final class SizeCalculator
{
	private int width;
	private int height;

	final void compute(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	final int getWidth()
	{
		return width;
	}

	final int getHeight()
	{
		return height;
	}
}
