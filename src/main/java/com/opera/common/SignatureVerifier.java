/*
 * Checks an RSA signature over a text message with SHA1withRSA. The public key is read as two
 * decimal lines from a stream, and the signature arrives as a hex string that hexToBytes decodes.
 * Any read, format or crypto failure is logged at debug level and yields false.
 */
package com.opera.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import com.opera.common.logging.LogCategory;
import com.opera.common.logging.LogLevel;

/**
 * An utility class to verify signature messages.
 */

public final class SignatureVerifier {
    /**
     * The stream must hold the exponent on its first line and the modulus on its second, both in
     * base 10; it is not closed here.
     */
    public static boolean verify(final InputStream publicKeyStream, final String message, final String signatureAsHash) {
        boolean result = false;

        try {
            final BufferedReader br = new BufferedReader(new InputStreamReader(publicKeyStream));
            final BigInteger exponent = new BigInteger(br.readLine());
            final BigInteger modulus = new BigInteger(br.readLine());
            // RSAPublicKeySpec takes the modulus first, so the two values are passed in the
            // reverse of their read order.
            final RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, exponent);
            final RSAPublicKey pubKey = (RSAPublicKey)KeyFactory.getInstance("RSA").generatePublic(keySpec);
            final Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(pubKey);
            signature.update(message.getBytes());
            // signature is given as a string of 512 hex digits.
            final byte[] signatureBytes = hexToBytes(signatureAsHash);
            // A null from hexToBytes short-circuits, so a malformed signature never reaches verify
            // and the result stays false.
            result = signatureBytes != null && signature.verify(signatureBytes);
        } catch (final IOException e) {
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "Exception in SignatureVerifier#verify: " + e.getMessage());
        } catch (final GeneralSecurityException e) {
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "Exception in SignatureVerifier#verify: " + e.getMessage());
        }

        return result;
    }

    private static byte[] hexToBytes(final String hexStr) {
        final int strLen = hexStr.length();

        // Only exactly 512 characters are accepted, which decode to 256 bytes, the size of a
        // 2048-bit RSA signature.
        if (strLen != 512) {
            LogCategory.DEFAULT.log(LogLevel.DEBUG, "Bad format of signature in SignatureVerifier#hexStringToBytes: hexStr has inproper length");
            return null;
        }

        final int byteLen = strLen / 2;
        final byte[] bytes = new byte[byteLen];
        final char[] chars = hexStr.toCharArray();
        for (int i = 0; i < byteLen; ++i) {
            // Character.digit returns -1 for anything other than 0-9 or a-f in either case, and
            // that rejects the whole string.
            final int fm = Character.digit(chars[i * 2], 16);
            final int sm = Character.digit(chars[i * 2 + 1], 16);
            if (fm == -1 || sm == -1) {
                LogCategory.DEFAULT.log(LogLevel.DEBUG, String.format("Bad format of signature in SignatureVerifier#hexStringToBytes: invalid " +
                                                                   "character at index %d or %d", i * 2, i * 2 + 1));
                return null;
            }
            // The high nibble is shifted left by four and ORed with the low one, so "a3" gives
            // 10<<4|3 = 163, which is stored as byte -93.
            bytes[i] = (byte)((fm << 4) | sm);
        }

        return bytes;
    }
}
