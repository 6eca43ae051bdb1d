/*
 * Generates a 1024-bit RSA pair and stores its public key in RsaKeyStore. It checks that encrypt
 * gives Base64 ciphertext that decrypt opens with the private key. Both give null when no key is
 * present.
 */
package com.opera.deviceinfo.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsaKeyStoreTest {
	@Test
	public void textEncryptedWithTheEnginesKeysDecryptsWithItsPrivateKey() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair keys = generator.generateKeyPair();
		String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		String privateKey = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
		// Before any key is stored, encrypt gives null.
		assertNull(RsaKeyStore.encrypt(null, "no key yet"));

		// The key is stored under a name that getCurrentKey then reports.
		RsaKeyStore.setKeys(publicKey, "current");
		assertEquals("current", RsaKeyStore.getCurrentKey());
		// Over 100 bytes of UTF-8, so two blocks, with a character split between them.
		String text = "uid=0f607264fc6318a92b9e13c65db7cd3c&channel=drarino&lang=zh&memo=\u652f\u4ed8\u6210\u529f\u652f\u4ed8\u6210\u529f\u652f\u4ed8\u6210\u529f\u652f\u4ed8\u6210\u529f";
		// A null or empty key argument gives the same result as passing the stored public key.
		for (String key : new String[] { null, "", publicKey }) {
			String encrypted = RsaKeyStore.encrypt(key, text);
			// Each 1024-bit RSA block is 128 bytes, so two blocks decode to 256 bytes.
			assertEquals(256, Base64.getDecoder().decode(encrypted).length);
			assertEquals(text, RsaKeyStore.decrypt(privateKey, encrypted));
		}
		// A null private key makes decrypt give null.
		assertNull(RsaKeyStore.decrypt(null, RsaKeyStore.encrypt(null, text)));
	}
}
