package com.opera.deviceinfo.internal;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA encryption and decryption of strings, with Base64-encoded keys and
 * ciphertext.
 */
final class RsaCipher
{
    
    /**
     * Encrypt the data to RSA.
     * @param publicKey Public key which should be used for encription
     * @param data Data that should be encrypted
     * @return Encrypted data encoded to Base64; null if any error occured (or any of the arguments is null)
     */
    public static String encrypt(String publicKey, String data)
    {
        // Returns null on null arguments. Every later failure is printed and also returns null.
        if (publicKey == null || data == null) return null;

        String result = null;
        try
        {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            byte[] publicKeyBytes = Base64.decode(publicKey, android.util.Base64.NO_WRAP);
            PublicKey key = kf.generatePublic(new X509EncodedKeySpec(publicKeyBytes));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            // Encrypt in blocks of 100 bytes
            byte[] converted = null;
            // PKCS#1 v1.5 padding takes 11 bytes, so a 1024-bit (128-byte) key accepts at most 117
            // plaintext bytes. Blocks of 100 stay under that limit.
            for (int offset = 0; offset < data.getBytes().length; offset += 100)
            {
                // copyRange clamps the last block to the end of the data. With 250 bytes, the last
                // block is bytes 200 to 249. Each block encrypts to one key-length ciphertext
                // block.
                converted = ByteArrays.concat(converted, cipher.doFinal(ByteArrays.copyRange(data.getBytes(), offset, offset + 100)));
            }
            // Empty data leaves converted null, so the encoding call throws and the result stays
            // null.
            result = Base64.encodeToString(converted, android.util.Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Decrypt the data from RSA.
     * @param privateKey Private key to use for deciphering
     * @param data Data that should be decrypted from Base64
     * @return Decrypted data; null if any error occured (or any of the arguments is null)
     */
    public static String decrypt(String privateKey, String data)
    {
	if (privateKey == null || data == null) return null;
	
	String result = null;
        try
	{
	    /* Commands to generate keys in this format:
	       openssl genrsa -out key.pem -aes256 1024
	       openssl rsa -in key.pem -RSAPublicKey_out
	       openssl pkcs8 -in key.pem -nocrypt -topk8 -outform der | base64 | tr -d "\n"
	    */
	    
	    // Load the private key
	    PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(Base64.decode(privateKey, android.util.Base64.NO_WRAP));
	    PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(ks);
	    
	    // Decrypt data in blocks of 128 bytes
	    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
	    cipher.init(Cipher.DECRYPT_MODE, key);
	    byte[] encrypted = Base64.decode(data, android.util.Base64.NO_WRAP);

	    byte[] decrypted = new byte[0];
	    // Each 128-byte chunk is one ciphertext block of a 1024-bit key. The chunk size must match
	    // the key size used in encrypt.
	    for(int offset = 0; offset < encrypted.length; offset+=128)
	    {
		// The blocks are joined before the text is decoded (platform default charset), so a
		// character split between two blocks stays whole.
		byte[] part = cipher.doFinal(ByteArrays.copyRange(encrypted, offset, offset+128));
		decrypted = ByteArrays.concat(decrypted, part);
	    }
	    result = new String(decrypted);
        }
        catch (Exception e)
	{
            e.printStackTrace();
        }

	return result;
    }
}
