package com.opera.deviceinfo.internal;

import java.io.UnsupportedEncodingException;

/**
 * Utilities for encoding and decoding the Base64 representation of
 * binary data.
 */
public class Base64
{
    /**
     * Static methods only.
     */
    private Base64()
    {
    }

    /**
     * Base64-encode the given data and return a newly allocated
     * String with the result.
     *
     * @param input   the data to encode
     * @param flags   controls certain features of the encoded output.
     */
    public static String encodeToString(byte[] input, int flags)
    {
        try
        {
            return new String(encode(input, flags), "US-ASCII");
        }
        catch (UnsupportedEncodingException e)
        {
            // US-ASCII is guaranteed to be available.
            throw new AssertionError(e);
        }
    }

    /**
     * Base64-encode the given data and return a newly allocated
     * String with the result.
     *
     * @param input   the data to encode
     * @param offset  the position within the input array at which to
     *                start
     * @param len     the number of bytes of input to encode
     * @param flags   controls certain features of the encoded output.
     */
    public static String encodeToString(byte[] input, int offset, int len, int flags)
    {
        try
        {
            return new String(encode(input, offset, len, flags), "US-ASCII");
        }
        catch (UnsupportedEncodingException e)
        {
            // US-ASCII is guaranteed to be available.
            throw new AssertionError(e);
        }
    }

    /**
     * Base64-encode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input   the data to encode
     * @param flags   controls certain features of the encoded output.
     */
    public static byte[] encode(byte[] input, int flags)
    {
        return encode(input, 0, input.length, flags);
    }

    /**
     * Base64-encode the given data and return a newly allocated
     * byte[] with the result.
     *
     * @param input   the data to encode
     * @param offset  the position within the input array at which to start
     * @param len     the number of bytes of input to encode
     * @param flags   controls certain features of the encoded output.
     */
    public static byte[] encode(byte[] input, int offset, int len, int flags)
    {
        Base64Encoder encoder = new Base64Encoder(flags);

        int output_len = len / 3 * 4;

        // Account for padding
        if (encoder.doPadding) {
            // With padding, every started 3-byte group costs 4 characters. For example, len 10
            // gives 10 / 3 * 4 = 12, plus 4, so 16.
            if (len % 3 > 0) {
                output_len += 4;
            }
        } else {
            // Without padding, a trailing 1 or 2 bytes cost 2 or 3 characters. For example, len 10
            // gives 12 + 2 = 14.
            switch (len % 3) {
                case 0: break;
                case 1: output_len += 2; break;
                case 2: output_len += 3; break;
            }
        }

        // Account for newlines, one per 57 input bytes
        if (encoder.breakLines && len > 0) {
            // Rounds up to whole lines of 57 input bytes (76 characters). Len 57 gives 1 line and
            // 58 gives 2. Each line adds 1, or 2 with CR LF.
            int lines = ((len - 1) / 57) + 1;
            output_len += lines * (encoder.useCrLf ? 2 : 1);
        }

        // The buffer is sized exactly in advance. Any change to the encoder's line or padding
        // rules must be reflected in the arithmetic above.
        encoder.output = new byte[output_len];
        encoder.process(input, offset, len);

        // Checked only when assertions are enabled. Otherwise a size mismatch goes unnoticed here.
        assert encoder.outputLength == output_len;
        return encoder.output;
    }

    /**
     * Decode the Base64-encoded data in input and return the data in
     * a new byte array.
     *
     * @param input the input array to decode
     * @param flags controls certain features of the decoded output.
     *
     * @throws IllegalArgumentException if the input is not valid base-64
     */
    public static byte[] decode(String input, int flags)
    {
        // getBytes uses the platform default charset, which is sufficient for ASCII Base64 text.
        return decode(input.getBytes(), flags);
    }

    /**
     * Decode the Base64-encoded data in input and return the data in
     * a new byte array.
     *
     * @param input the data to decode
     * @param flags controls certain features of the decoded output.
     *
     * @throws IllegalArgumentException if the input is not valid base-64
     */
    public static byte[] decode(byte[] input, int flags)
    {
        return decode(input, 0, input.length, flags);
    }

    /**
     * Decode the Base64-encoded data in input and return the data in
     * a new byte array.
     *
     * @param input the data to decode
     * @param offset the position within the input array at which to start
     * @param len the number of bytes of input to decode
     * @param flags controls certain features of the decoded output.
     *
     * @throws IllegalArgumentException if the input is not valid base-64
     */
    public static byte[] decode(byte[] input, int offset, int len, int flags)
    {
        // Allocate space for the most data the input could represent.
        Base64Decoder decoder = new Base64Decoder(flags, new byte[len*3/4]);

        // Malformed input throws rather than returning partial data.
        if (!decoder.process(input, offset, len)) {
            throw new IllegalArgumentException("bad base-64");
        }

        // Maybe we got lucky and allocated exactly enough output space.
        if (decoder.outputLength == decoder.output.length) {
            return decoder.output;
        }

        // Need to shorten the array, so allocate a new one of the
        // right size and copy.
        byte[] temp = new byte[decoder.outputLength];
        // The estimate is an upper bound. For example, 8 input bytes allocate 6, but "==" padding
        // or skipped characters produce fewer, so the array is trimmed.
        System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
        return temp;
    }
}
