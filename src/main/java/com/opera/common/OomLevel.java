/*
 * Memory pressure levels; forMemory returns NO above 95% of the limit, SOFT above 80%, and HARD
 * otherwise.
 */
package com.opera.common;

public enum OomLevel {
	OPERA_NO_OOM,
	OPERA_SOFT_OOM,
	OPERA_HARD_OOM;

	public static OomLevel forMemory(long availMem, long memLimit) {
		return (availMem > 0.95 * memLimit ? OPERA_NO_OOM : (availMem > 0.80 * memLimit
				? OPERA_SOFT_OOM : OPERA_HARD_OOM));
	}
}
