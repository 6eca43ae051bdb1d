/*
 * apply has an empty body, so calling it has no effect on any API level.
 */
package com.opera.common;

/**
 * Stand-in: BaseOpera.onResume calls apply() on API 8 and later, but nothing in the code here
 * tells what it applied, so it does nothing.
 */
public final class SdkCompat {
	public static void apply() {
	}
}
