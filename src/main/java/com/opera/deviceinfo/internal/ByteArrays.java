package com.opera.deviceinfo.internal;

/**
 * This class provides a useful methods to work with byte arrays
 */
final class ByteArrays
{

    /**
     * Copy the specified range from orig array to the result array
     * @param orig Array to be copyed
     * @param from The starting index of the range to be copied (inclusive)
     * @param to The ending index of the range to be copied (exlusive)
     * @return Result of copyed array.
     * Returns null for a null array and an empty array for an empty range.
     * A negative from is treated as 0 and a to past the end as the array length.
     */
    public static byte[] copyRange(byte[] orig, int from, int to)
    {
	// Null input gives null. A range that is empty after clamping gives a new empty array, never
	// null.
	if (orig == null) return null;
	if (from < 0) from = 0;
	if (to > orig.length) to = orig.length;
	int newLen = to - from;
	if (newLen <= 0) return new byte[0];
	byte[] result = new byte[newLen];
	System.arraycopy(orig, from, result, 0, newLen);
	
	return result;
    }

    /**
     * Concatenates the two byte arrays
     * @param first First array
     * @param second Second array
     * @return Concatenation of first and second
     */
    public static byte[] concat(byte[] first, byte[] second)
    {
	byte[] result;
	if (first == null)
	{
	    // With one side null the other is cloned, so the result never shares storage with an
	    // argument. Both null gives null.
	    result = cloneArray(second);
	}
	else if (second == null)
	{
	    result = cloneArray(first);
	}
	else
	{
	    result = new byte[first.length + second.length];
	    System.arraycopy(first, 0, result, 0, first.length);
	    System.arraycopy(second, 0, result, first.length, second.length);
	}
	return result;
    }

    private static byte[] cloneArray(byte[] src)
    {
	return src == null ? null : src.clone();
    }
}
