package com.opera.deviceinfo.internal;

/**
 * Common superclass of encoders and decoders.
 *
 */
abstract class Base64Coder {
    /**
     * The number of bytes written to {@link #output output}.  This
     * number may be less than the length of the array.
     */
    public int outputLength;

    /**
     * Output buffer filled by the encoder or decoder.
     */
    public byte[] output;

}
