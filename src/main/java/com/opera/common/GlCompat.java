/*
 * Both calls forward unchanged to GLES20 and need a GL context current on the calling thread; n
 * names are written or read from textures[offset] onward.
 */
package com.opera.common;

import android.opengl.GLES20;

/**
 * GLES20 texture names (API 8 and later; callers check the level).
 */
public final class GlCompat {
	public static void genTextures(int n, int[] textures, int offset) {
		GLES20.glGenTextures(n, textures, offset);
	}

	public static void deleteTextures(int n, int[] textures, int offset) {
		GLES20.glDeleteTextures(n, textures, offset);
	}
}
