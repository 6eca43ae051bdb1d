/*
 * Encodes through android.util.Base64 and copies the result into output; the three booleans only
 * mirror the flags. Example: NO_WRAP alone gives doPadding true, breakLines false and useCrLf
 * false.
 */
package com.opera.deviceinfo.internal;

/**
 * Encoder that Base64 drives; flags as android.util.Base64's, whose codec does the work.
 */
final class Base64Encoder extends Base64Coder {
	final boolean doPadding;
	final boolean breakLines;
	final boolean useCrLf;
	private final int flags;

	Base64Encoder(int flags) {
		this.flags = flags;
		doPadding = (flags & android.util.Base64.NO_PADDING) == 0;
		breakLines = (flags & android.util.Base64.NO_WRAP) == 0;
		useCrLf = (flags & android.util.Base64.CRLF) != 0;
	}

	boolean process(byte[] input, int offset, int len) {
		byte[] encoded = android.util.Base64.encode(input, offset, len, flags);
		// output must already be large enough for the encoded text. Otherwise process has no
		// failure path and always returns true.
		System.arraycopy(encoded, 0, output, 0, encoded.length);
		outputLength = encoded.length;
		return true;
	}
}
