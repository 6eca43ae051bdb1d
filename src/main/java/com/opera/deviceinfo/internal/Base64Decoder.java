/*
 * Decodes with android.util.Base64 into a temporary array, then copies that array into the preset
 * output buffer and records outputLength.
 */
package com.opera.deviceinfo.internal;

/**
 * Decoder that Base64 drives; flags as android.util.Base64's, whose codec does the work.
 */
final class Base64Decoder extends Base64Coder {
	private final int flags;

	Base64Decoder(int flags, byte[] output) {
		this.flags = flags;
		this.output = output;
	}

	/** Returns false on input that is not valid Base64. */
	boolean process(byte[] input, int offset, int len) {
		byte[] decoded;
		try {
			decoded = android.util.Base64.decode(input, offset, len, flags);
		} catch (IllegalArgumentException e) {
			return false;
		}
		// output must already hold the decoded length, or arraycopy throws
		// IndexOutOfBoundsException. On a decode failure, output and outputLength are left
		// untouched.
		System.arraycopy(decoded, 0, output, 0, decoded.length);
		outputLength = decoded.length;
		return true;
	}
}
