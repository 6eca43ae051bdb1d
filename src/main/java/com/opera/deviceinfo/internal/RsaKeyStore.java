package com.opera.deviceinfo.internal;

/**
 * Holds a 'default' and a 'current' RSA key in memory. Both can be null.
 * Encryption uses the given public key, or the default key when none is given.
 * Access to the keys is synchronized.
 */
public class RsaKeyStore
{
    /**
     * Private zero-length array used only as the monitor for both keys.
     */
    private static byte[] lock = new byte[0];
    private static String defaultKey = null;
    private static String currentKey = null;

    /**
     * Sets defaultKey and currentKey
     */
    public static void setKeys(String defaultKey, String currentKey)
    {
        synchronized (lock)
	{
            RsaKeyStore.defaultKey = defaultKey;
            RsaKeyStore.currentKey = currentKey;
	}
    }

    public static String getCurrentKey()
    {
	synchronized (lock)
	{
	    return currentKey;
	}
    }

    public static String encrypt(String publicKey, String data)
    {	
        // A null or empty public key falls back to the default key. If that is also null,
        // RsaCipher returns null.
        return RsaCipher.encrypt((publicKey != null && publicKey.length() > 0) ? publicKey : getDefaultKey(), data);
    }

    public static String decrypt(String privateKey, String data)
    {
        // Unlike encrypt, there is no fallback key here. A null private key returns null.
        return RsaCipher.decrypt(privateKey, data);
    }

    private static String getDefaultKey()
    {
        synchronized (lock)
        {
            return defaultKey;
        }
    }
}
